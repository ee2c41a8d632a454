/*
 * Drives SettingsActivity's Compose screen and treats the settings store as the observable result.
 * Each test clicks rows by their title, then checks the rows' enabled and toggle states and the
 * values written through MmkvManager. The tests cover dependencies between rows (local DNS,
 * proxy-only mode, the tunnel switch, root mode) and SettingsViewModel's duration and count
 * validators. They also cover the interval dialog, which stores only values the validator accepts.
 */
package com.belvetec.ang

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.belvetec.ang.handler.MmkvManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import pro.dalnonix.vpn.ui.settings.SettingsActivity
import pro.dalnonix.vpn.ui.settings.SettingsViewModel

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<SettingsActivity>()

    // Rows are found by their title; the screen scrolls, so each is scrolled into view first.
    private fun row(title: String) = rule.onNodeWithText(title).performScrollTo()
    /**
     * Returns the row's node, so a state assertion can follow the click.
     */
    private fun click(title: String) = row(title).performClick()
    /**
     * A missing key reads as false.
     */
    private fun bool(key: String) = MmkvManager.decodeSettingsBool(key, false)

    @Test
    fun localDnsEnablesFakeDnsAndLocksVpnDns() {
        row("Enable fake DNS").assertIsNotEnabled()
        row("VPN DNS").assertIsEnabled()
        click("Enable local DNS")
        // Fake DNS starts disabled and becomes clickable only once local DNS is on. Turning local
        // DNS on also disables the VPN DNS row.
        row("Enable fake DNS").assertIsEnabled().performClick().assertIsOn()
        row("VPN DNS").assertIsNotEnabled()
        assertTrue(bool("pref_local_dns_enabled") && bool("pref_fake_dns_enabled"))
    }

    @Test
    fun leastPingIntervalStoresOnlyDurations() {
        click("Observatory settings")
        fun enter(text: String) {
            click("Least-ping probe interval")
            // The dialog's only text field is matched by its set-text action, not by a label.
            rule.onNode(hasSetTextAction()).performTextReplacement(text)
            rule.onNodeWithText("OK").performClick()
        }
        enter("5m")
        assertEquals("5m", MmkvManager.decodeSettingsString("pref_observatory_least_ping_interval"))
        // Rejected input leaves both the stored value and the row's shown value at the last valid
        // one.
        enter("abc")
        assertEquals("5m", MmkvManager.decodeSettingsString("pref_observatory_least_ping_interval"))
        row("Least-ping probe interval").assert(hasText("5m"))
    }

    @Test
    fun proxyOnlyModeDisablesVpnOnlyRows() {
        click("Mode")
        rule.onNodeWithText("Proxy only").performClick()
        assertEquals("Proxy only", MmkvManager.decodeSettingsString("pref_mode"))
        // Every VPN-only row is disabled once the mode is stored as "Proxy only".
        listOf("Enable local DNS", "VPN DNS", "LAN bypass", "VPN MTU", "Use HevTunnel").forEach { row(it).assertIsNotEnabled() }
    }

    @Test
    fun hevTunnelForcesAndLocksLocalProxy() {
        click("Use HevTunnel") // on by default: off
        click("Enable local proxy").assertIsOff()
        // Switching it back on forces local proxy on and locks it, and the forced value is stored
        // too.
        click("Use HevTunnel")
        row("Enable local proxy").assertIsOn().assertIsNotEnabled()
        assertTrue(bool("pref_enable_local_proxy"))
    }

    @Test
    fun muxGroupStartsCollapsedAndExpandsOnClick() {
        // The collapsed group's children are absent from the semantics tree until the group is
        // clicked.
        rule.onNodeWithText("Enable Mux").assertDoesNotExist()
        click("Mux settings")
        row("Enable Mux").assertIsOff()
    }

    @Test
    fun rootModeStaysOffWithoutRoot() {
        click("Root mode")
        // The check runs off the main thread and reports through the main looper.
        rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); ShadowToast.getTextOfLatestToast() != null }
        // The toast shows the root_not_available string, and both the switch and the stored value
        // stay off.
        assertEquals(rule.activity.getString(R.string.root_not_available), ShadowToast.getTextOfLatestToast())
        row("Root mode").assertIsOff()
        assertFalse(bool("pref_root_mode_enabled"))
    }

    @Test
    fun validatorsAcceptOnlyDurationsAndPositiveCounts() {
        val vm = SettingsViewModel(rule.activity.application)
        assertEquals("1h30m", vm.validateObservatoryDuration(" 1h30m "))
        listOf("30s", "3m", "500ms").forEach { assertEquals(it, vm.validateObservatoryDuration(it)) }
        // assertNull takes the input as its message, so a failure names the value that slipped
        // through. Bare numbers, a lone unit, an unknown unit and a negative duration are all
        // refused.
        listOf("", "abc", "5", "m", "5x", "-1m").forEach { assertNull(it, vm.validateObservatoryDuration(it)) }
        assertEquals("2", vm.validateObservatorySampling(" 2 "))
        // Counts must be whole and at least 1. Surrounding spaces are trimmed, as with durations.
        listOf("0", "-3", "abc", "", "2.5").forEach { assertNull(it, vm.validateObservatorySampling(it)) }
    }
}
