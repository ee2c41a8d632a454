/*
 * Renders the home-screen widget. onUpdate reads the selected server's profile from MmkvManager,
 * draws one globe bitmap for it, and gives every widget id that same bitmap and the same tap
 * intent. When nothing is selected, or decodeServerConfig yields null, the profile is null. The
 * country is then null too, and the globe is drawn dim.
 */
package pro.dalnonix.vpn.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.belvetec.ang.R
import com.belvetec.ang.handler.MmkvManager
import pro.dalnonix.vpn.ui.velora.VeloraActivity
import pro.dalnonix.vpn.ui.velora.countryOf

/** Home-screen widget: the globe centred on the selected server's country; a tap opens the app. */
class GlobeWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val profile = MmkvManager.selectServer?.let { MmkvManager.decodeServerConfig(it) }
        // A fixed 2:1 bitmap; the ImageView crops it to the widget's size.
        val globe = GlobeArt.draw(context, 480, 240, profile?.let { countryOf(it.remarks) }, dim = profile == null)
        // Request code 0 with FLAG_IMMUTABLE gives one immutable intent that opens VeloraActivity,
        // and every widget instance shares it.
        val open = PendingIntent.getActivity(
            context, 0, Intent(context, VeloraActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        for (id in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.globe_widget)
            views.setImageViewBitmap(R.id.globe, globe)
            views.setOnClickPendingIntent(R.id.globe, open)
            appWidgetManager.updateAppWidget(id, views)
        }
    }
}
