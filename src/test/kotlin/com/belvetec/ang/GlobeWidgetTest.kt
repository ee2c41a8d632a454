/*
 * Exercises GlobeWidgetProvider through Robolectric's shadow AppWidgetManager, where creating a
 * widget runs the provider's update and the bitmap set on its ImageView is read back. The first
 * widget is made with no server selected and must match a dim, countryless GlobeArt drawing pixel
 * for pixel. After a server whose remark carries a German flag is selected, a new widget must show
 * the accent colour at its centre.
 */
package com.belvetec.ang

import android.appwidget.AppWidgetManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.enums.EConfigType
import com.belvetec.ang.handler.MmkvManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pro.dalnonix.vpn.widget.GlobeArt
import pro.dalnonix.vpn.widget.GlobeWidgetProvider

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GlobeWidgetTest {
    private val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()

    // Adds a widget (the provider's update runs) and returns the bitmap its ImageView shows.
    private fun widgetBitmap(): Bitmap {
        val widgets = shadowOf(AppWidgetManager.getInstance(ctx))
        val id = widgets.createWidget(GlobeWidgetProvider::class.java, R.layout.globe_widget)
        return ((widgets.getViewFor(id) as ImageView).drawable as BitmapDrawable).bitmap
    }

    @Test
    fun drawsTheSelectedServersCountryElseTheDimGlobe() {
        val dim = widgetBitmap()
        // The reference is drawn at the widget bitmap's own size, so sameAs compares like with
        // like.
        assertTrue(dim.sameAs(GlobeArt.draw(ctx, dim.width, dim.height, null, dim = true)))

        val server = ProfileItem.create(EConfigType.VLESS).apply { remarks = "🇩🇪 Frankfurt" }
        // encodeServerConfig returns the new profile's key, and that key becomes the selection the
        // provider reads.
        MmkvManager.selectServer = MmkvManager.encodeServerConfig("", server)
        val bmp = widgetBitmap()
        // The globe is centred on Germany, drawn in the accent colour.
        val px = bmp.getPixel(bmp.width / 2, bmp.height / 2)
        assertTrue(Color.red(px) > Color.green(px) + 60)
    }
}
