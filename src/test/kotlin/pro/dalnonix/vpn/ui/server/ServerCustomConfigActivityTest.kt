/*
 * Drives ServerCustomConfigActivity under Robolectric through its Compose UI. open() launches it
 * with a guid extra, and edit() fills the Remarks and JSON fields and presses Save. Each test then
 * checks the outcome in MmkvManager's store or in the latest toast.
 */
package pro.dalnonix.vpn.ui.server

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.enums.EConfigType
import com.belvetec.ang.handler.MmkvManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServerCustomConfigActivityTest {
    /**
     * An empty rule launches nothing itself. It finds the Compose content of whatever activities
     * ActivityScenario starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    private fun open(guid: String = "") =
        ActivityScenario.launch<ServerCustomConfigActivity>(Intent(ctx, ServerCustomConfigActivity::class.java).putExtra("guid", guid))

    private fun edit(remarks: String, json: String) {
        compose.onNodeWithText("Remarks").performTextReplacement(remarks)
        compose.onNodeWithText("JSON").performTextReplacement(json)
        compose.onNodeWithContentDescription("Save").performClick()
    }

    @Test
    fun savesRemarksAndConfigWithAddressFromTheFirstOutbound() {
        // The expected values follow from this JSON: address c.example.org and port 8443 give
        // server "c.example.org", port "8443" as a string, and description "c.example.org:8443".
        val json = """{"outbounds":[{"protocol":"vless","settings":{"vnext":[{"address":"c.example.org","port":8443}]}}]}"""
        open()
        edit("custom 1", json)
        // single() fails unless exactly one server is stored, so the store must start this test
        // empty.
        val guid = MmkvManager.decodeServerList().single()
        val p = MmkvManager.decodeServerConfig(guid)!!
        assertEquals(listOf<Any?>(EConfigType.CUSTOM, "custom 1", "c.example.org", "8443", "c.example.org:8443"),
            listOf(p.configType, p.remarks, p.server, p.serverPort, p.description))
        assertEquals(json, MmkvManager.decodeServerRaw(guid))
    }

    @Test
    fun refusesBlankRemarksAndMalformedJson() {
        open()
        // Blank remarks are refused with a toast that reads the field label, and nothing is saved.
        edit(" ", "{}")
        assertEquals("Remarks", ShadowToast.getTextOfLatestToast())
        edit("broken", """{"outbounds": [""")
        // Only the toast's fixed prefix is checked, not the text that follows it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Malformed JSON: "))
        // Neither refused save may leave an entry behind.
        assertTrue(MmkvManager.decodeServerList().isEmpty())
    }

    @Test
    fun deletesAnUnselectedItemButNotTheSelectedOne() {
        // Both entries are written straight to the store, and the test treats the first one as the
        // selected server.
        val selected = MmkvManager.encodeServerConfig("", ProfileItem.create(EConfigType.CUSTOM).apply { remarks = "a" })
        val other = MmkvManager.encodeServerConfig("", ProfileItem.create(EConfigType.CUSTOM).apply { remarks = "b" })
        // Closing this screen before the next launch leaves a single Delete node for the lookups
        // that follow.
        open(selected).use {
            compose.onNodeWithContentDescription("Delete").performClick()
            assertEquals("This action is not allowed", ShadowToast.getTextOfLatestToast())
        }
        open(other)
        compose.onNodeWithContentDescription("Delete").performClick()
        assertNull(MmkvManager.decodeServerConfig(other))
        assertEquals(listOf(selected), MmkvManager.decodeServerList())
    }
}
