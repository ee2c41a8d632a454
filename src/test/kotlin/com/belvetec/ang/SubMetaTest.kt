/*
 * Feeds subscription response headers to SubMeta.read and checks what SubMeta.get returns until
 * clear empties it. Values prefixed with "base64:" are decoded. Used traffic is upload plus
 * download, here 100 + 400 = 500 of a total of 1000. An unparsable total reads as 0.
 */
package com.belvetec.ang

import android.util.Base64
import com.belvetec.ang.util.SubMeta
import okhttp3.Headers.Companion.headersOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubMetaTest {
    @Test
    fun storesAndReadsBackSubscriptionHeaders() {
        // Builds the "base64:" form that SubMeta decodes, without line breaks.
        fun b64(s: String) = "base64:" + Base64.encodeToString(s.toByteArray(), Base64.NO_WRAP)
        SubMeta.read(
            headersOf(
                "subscription-userinfo", "upload=100; download=400; total=1000; expire=1700000000",
                "profile-title", b64("Мой VPN"),
                "announce", b64("Добро пожаловать\nLTE трафик: 1 ГБ"),
                "x-lte-usage", "used=0; total=5000",
            )
        )
        val info = SubMeta.get()!!
        assertEquals("Мой VPN", info.title)
        assertEquals(500L, info.used)
        assertEquals(1000L, info.total)
        assertEquals(1700000000L, info.expire)
        // used=0 is LTE data, only a missing "used" key is none
        assertTrue(info.hasLte)
        assertEquals(5000L, info.lteTotal)
        // Only the first line of the announce text becomes the note.
        assertEquals("Добро пожаловать", info.note)

        SubMeta.clear()
        assertNull(SubMeta.get())
    }

    @Test
    fun plainTitleAndNoLteUsage() {
        SubMeta.read(headersOf("profile-title", "Plain", "x-lte-usage", "total=5000", "subscription-userinfo", "total=abc; junk"))
        val info = SubMeta.get()!!
        assertEquals("Plain", info.title)
        // An x-lte-usage header without a used key means no LTE data, even when it has a total.
        assertFalse(info.hasLte)
        assertEquals(0L, info.total)
    }
}
