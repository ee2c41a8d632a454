/*
 * Lists the routing settings menu actions, each paired with the string resource shown as its
 * label.
 */
package pro.dalnonix.vpn.ui.routing

import androidx.annotation.StringRes

import com.belvetec.ang.R

internal enum class RoutingMenuAction(@StringRes val labelRes: Int) {
    ImportPredefined(R.string.routing_settings_import_predefined_rulesets),
    ImportClipboard(R.string.routing_settings_import_rulesets_from_clipboard),
    ImportQRCode(R.string.routing_settings_import_rulesets_from_qrcode),
    ExportClipboard(R.string.routing_settings_export_rulesets_to_clipboard)
}
