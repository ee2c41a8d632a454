/*
 * The drawer's entries, each pairing a label string with an icon. MainActivity.navigate opens a
 * screen only for Settings, PerAppProxy, Logcat and CheckUpdate; any other entry just closes the
 * drawer.
 */
package pro.dalnonix.vpn.ui.main

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.belvetec.ang.R

/** The drawer's entries. */
enum class MainDestination(@StringRes val labelRes: Int, @DrawableRes val iconRes: Int) {
    Subscriptions(R.string.title_sub_setting, R.drawable.ic_subscriptions_24dp),
    PerAppProxy(R.string.per_app_proxy_settings, R.drawable.ic_per_apps_24dp),
    Routing(R.string.routing_settings_title, R.drawable.ic_routing_24dp),
    UserAssets(R.string.title_user_asset_setting, R.drawable.ic_file_24dp),
    Settings(R.string.title_settings, R.drawable.ic_settings_24dp),
    Promotion(R.string.title_pref_promotion, R.drawable.ic_promotion_24dp),
    Logcat(R.string.title_logcat, R.drawable.ic_logcat_24dp),
    CheckUpdate(R.string.update_check_for_update, R.drawable.ic_check_update_24dp),
    BackupRestore(R.string.title_configuration_backup_restore, R.drawable.ic_backup_24dp),
    About(R.string.title_about, R.drawable.ic_about_24dp),
}
