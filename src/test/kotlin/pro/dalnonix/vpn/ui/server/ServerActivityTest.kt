/*
 * Drives ServerActivity's Compose editor to create, open, validate, delete and save profiles, then
 * checks what MmkvManager stored. The activity is launched for a result, so each test can read the
 * result code it finished with. Extras give a new profile's type and group, or a stored profile's
 * guid. Rows are scrolled into view inside the scrollable form before use, and savedProfile waits
 * for the asynchronous save and expects exactly one stored server.
 */
package pro.dalnonix.vpn.ui.server

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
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
class ServerActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    private fun open(vararg extras: Pair<String, String>): ActivityScenario<ServerActivity> =
        ActivityScenario.launchActivityForResult(Intent(ctx, ServerActivity::class.java).apply { extras.forEach { putExtra(it.first, it.second) } })

    /**
     * Scrolls the form until a node with the label exists, then returns that node. A field's value
     * also matches, and the stored-profile test relies on that.
     */
    private fun row(label: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(label)).let { compose.onNodeWithText(label) }
    private fun type(label: String, text: String) = row(label).performTextReplacement(text)
    private fun choose(label: String, option: String) {
        row(label).performClick()
        // Picks option from the dropdown that the row opens.
        compose.onNodeWithText(option).performClick()
    }

    // The top bar's icon buttons after "Back": delete (for a saved profile), then save.
    private fun topBarButton(index: Int) =
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[index].performClick()

    private fun savedProfile(): ProfileItem {
        compose.waitUntil(5_000) { MmkvManager.decodeServerList().isNotEmpty() }
        // single() fails if the save stored more or fewer than one profile.
        return MmkvManager.decodeServerConfig(MmkvManager.decodeServerList().single())!!
    }

    @Test
    fun newVlessProfileSavesEachValueUnderItsOwnField() {
        val scenario = open("createConfigType" to "VLESS", "subscriptionId" to "g1")
        type("Remarks", "v1")
        type("Address", "vless.example.org")
        type("Port", "443")
        type("ID (UUID)", "uuid-1")
        choose("Flow", "xtls-rprx-vision")
        choose("Transport", "ws")
        type("Host", "cdn.example.org")
        type("Path", "/ws")
        choose("Security", "tls")
        type("SNI", "sni.example.org")
        choose("Fingerprint", "chrome")
        choose("ALPN protocols", "h2")
        row("Save configuration").performClick()

        val p = savedProfile()
        assertEquals(
            listOf(EConfigType.VLESS, "g1", "v1", "vless.example.org", "443", "uuid-1", "none", "xtls-rprx-vision", "ws",
                "cdn.example.org", "/ws", "tls", "sni.example.org", "chrome", "h2"),
            listOf(p.configType, p.subscriptionId, p.remarks, p.server, p.serverPort, p.password, p.method, p.flow, p.network,
                p.host, p.path, p.security, p.sni, p.fingerPrint, p.alpn),
        )
        // The description is the address and port joined by a colon.
        assertEquals("vless.example.org:443", p.description)
        // Saving finishes the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
    }

    @Test
    fun storedVmessProfileOpensWithItsValues() {
        val guid = MmkvManager.encodeServerConfig(
            "",
            ProfileItem.create(EConfigType.VMESS).copy(password = "vmess-uuid", method = "aes-128-gcm", network = "tcp")
                .apply { remarks = "vm"; server = "vm.example.org"; serverPort = "10086" },
        )
        open("guid" to guid)
        // Each stored value must show somewhere in the form, found by its text.
        listOf("vm", "vm.example.org", "10086", "vmess-uuid", "aes-128-gcm", "tcp").forEach { row(it).assertExists() }
    }

    @Test
    fun emptyAddressOrZeroPortIsRefused() {
        open("createConfigType" to "TROJAN")
        choose("Security", "tls")
        row("Save configuration").performClick()
        // An empty address is refused with a toast naming the field.
        assertEquals("Address", ShadowToast.getTextOfLatestToast())
        type("Address", "trojan.example.org")
        type("Port", "0")
        row("Save configuration").performClick()
        // Port 0 is refused the same way, and nothing is stored.
        assertEquals("Port", ShadowToast.getTextOfLatestToast())
        compose.waitForIdle()
        assertTrue(MmkvManager.decodeServerList().isEmpty())
    }

    @Test
    fun deleteRemovesTheStoredProfile() {
        val guid = MmkvManager.encodeServerConfig("", ProfileItem.create(EConfigType.TROJAN).apply { remarks = "t" })
        val scenario = open("guid" to guid)
        // Index 1 is delete here because the profile is stored, and OK confirms it.
        topBarButton(1)
        compose.onNodeWithText("OK").performClick()
        assertNull(MmkvManager.decodeServerConfig(guid))
        // Deleting also finishes the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
    }

    @Test
    fun wireguardSavesItsKeysReservedLocalAddressAndMtu() {
        open("createConfigType" to "WIREGUARD")
        type("Address", "wg.example.org")
        type("Port", "51820")
        type("Secret key", "secret=")
        type("Public key", "public=")
        type("Reserved", "1,2,3")
        type("Local address", "172.16.0.2/32")
        type("Local MTU", "1420")
        // Index 1 is save for this new profile.
        topBarButton(1)

        val p = savedProfile()
        assertEquals(
            listOf<Any?>("secret=", "public=", "1,2,3", "172.16.0.2/32", 1420, null),
            listOf(p.secretKey, p.publicKey, p.reserved, p.localAddress, p.mtu, p.flow),
        )
    }
}
