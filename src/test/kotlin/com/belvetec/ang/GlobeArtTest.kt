/*
 * Checks GlobeArt.centerOf and GlobeArt.draw for Germany. centerOf returns a latitude, longitude
 * pair near the country's middle, and draw centres the globe there, so the bitmap's middle pixel
 * falls on the country. NATIVE graphics mode makes Robolectric rasterise for real, so the pixels
 * can be read back.
 */
package com.belvetec.ang

import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import pro.dalnonix.vpn.widget.GlobeArt

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GlobeArtTest {
    private val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun drawsTheExitCountryFromBordersJson() {
        val centre = GlobeArt.centerOf(ctx, "DE")!!
        assertEquals(51.0, centre.first, 2.0)
        assertEquals(10.0, centre.second, 3.0)
        // The globe is centred on the exit country, so the middle pixel is Germany in the accent.
        val bmp = GlobeArt.draw(ctx, 200, 200, "DE")
        val px = bmp.getPixel(100, 100)
        assertTrue(Color.alpha(px) > 0)
        // Red exceeding green by more than 60 marks the accent colour. The dim drawing must stay
        // under a 30 margin at the same pixel.
        assertTrue(Color.red(px) > Color.green(px) + 60)
        val dim = GlobeArt.draw(ctx, 200, 200, "DE", dim = true).getPixel(100, 100)
        assertTrue(Color.red(dim) < Color.green(dim) + 30)
    }
}
