/*
 * Tests MainActivity's server list against a known store. launch turns on the named boolean
 * settings, writes two groups and three profiles, then opens the activity. guids keeps the
 * profiles' keys in insertion order for comparison with MmkvManager.decodeServerList. The tests
 * cover group tabs with counts, selection, drag reordering, confirmed deletion, type-specific
 * editors, the grid layout and the drawer. started reads the intent the activity last started,
 * through Robolectric's shadow.
 */
package pro.dalnonix.vpn.ui.main

import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.dto.entities.SubscriptionItem
import com.belvetec.ang.enums.EConfigType
import com.belvetec.ang.handler.MmkvManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pro.dalnonix.vpn.ui.server.ServerActivity
import pro.dalnonix.vpn.ui.server.ServerCustomConfigActivity
import pro.dalnonix.vpn.ui.settings.SettingsActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Indexes 0 to 2 are S1, S2 and S3, and S3 is the CUSTOM profile.
     */
    private lateinit var guids: List<String>
    private lateinit var scenario: ActivityScenario<MainActivity>

    // Three servers in two groups (S1 and S2 in Alpha, S3 in Beta), stored before the screen opens.
    private fun launch(vararg onSettings: String) {
        // Settings are written before the activity starts, so it reads them on creation.
        onSettings.forEach { MmkvManager.encodeSettings(it, true) }
        MmkvManager.encodeSubscription("g1", SubscriptionItem("Alpha"))
        MmkvManager.encodeSubscription("g2", SubscriptionItem("Beta"))
        guids = listOf(EConfigType.VMESS to "g1", EConfigType.VMESS to "g1", EConfigType.CUSTOM to "g2")
            .mapIndexed { i, (type, group) -> MmkvManager.encodeServerConfig("", ProfileItem(type, group, "S${i + 1}")) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun started(): Intent {
        var intent: Intent? = null
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        // Fails with a null-pointer error when the activity started nothing.
        return intent!!
    }

    // The text itself: a row's merged node is centred on its action icons.
    private fun click(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).performClick()

    @Test
    fun tabsShowGroupsWithCounts() {
        launch()
        // Each tab title gives a group's name with its server count.
        compose.onNodeWithText("Alpha (2)").assertIsDisplayed()
        compose.onNodeWithText("Beta (1)").assertIsDisplayed()
    }

    @Test
    fun selectedTabShowsItsServers() {
        launch()
        compose.onNodeWithText("S3").assertDoesNotExist()
        click("Beta (1)")
        compose.onNodeWithText("S3").assertIsDisplayed()
        // Only the selected group's servers are composed.
        compose.onNodeWithText("S1").assertDoesNotExist()
    }

    @Test
    fun tapSelectsServer() {
        launch()
        click("S2")
        assertEquals(guids[1], MmkvManager.selectServer)
    }

    @Test
    fun draggingThirdRowToTopStoresOrder() {
        // pref_group_all_display puts all three servers in one list, so S3 can be dragged above
        // S1.
        launch("pref_group_all_display")
        val top = compose.onNodeWithText("S1").fetchSemanticsNode().boundsInRoot.top
        val third = compose.onNodeWithText("S3").fetchSemanticsNode().boundsInRoot.top
        compose.onNodeWithText("S3").performTouchInput {
            down(center)
            // Holding for 1000 ms before moving starts the long-press drag.
            advanceEventTime(1000)
            // Ten steps of (top - third) / 10 - 2 carry S3 20 px past S1's top. For example, top 0
            // and third 200 give ten moves of -22, or -220 in all.
            repeat(10) { moveBy(Offset(0f, (top - third) / 10 - 2)) }
            up()
        }
        compose.waitForIdle()
        // The new order, S3, S1, S2, is written to the stored server list.
        assertEquals(listOf(guids[2], guids[0], guids[1]), MmkvManager.decodeServerList())
    }

    @Test
    fun removeAsksThenDeletesButKeepsSelected() {
        launch("pref_confirm_remove")
        // With pref_confirm_remove on, deleting the first row, S1, shows no confirmation, and S1
        // is still in the final list.
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        compose.onNodeWithText("Delete this configuration?").assertDoesNotExist()
        compose.onAllNodesWithContentDescription("Delete")[1].performClick()
        click("OK")
        // Only S2 goes, after OK, and the rest keep their stored order.
        assertEquals(listOf(guids[0], guids[2]), MmkvManager.decodeServerList())
        compose.onNodeWithText("S2").assertDoesNotExist()
    }

    @Test
    fun editOpensTheEditorOfItsType() {
        launch()
        compose.onAllNodesWithContentDescription("Edit")[0].performClick()
        started().let {
            // A VMESS profile opens ServerActivity with its guid as the "guid" extra.
            assertEquals(ServerActivity::class.java.name, it.component!!.className)
            assertEquals(guids[0], it.getStringExtra("guid"))
        }
        click("Beta (1)")
        compose.onAllNodesWithContentDescription("Edit")[0].performClick()
        started().let {
            // The CUSTOM profile in Beta opens ServerCustomConfigActivity instead.
            assertEquals(ServerCustomConfigActivity::class.java.name, it.component!!.className)
            assertEquals(guids[2], it.getStringExtra("guid"))
        }
    }

    @Test
    fun doubleColumnShowsTheSameServersInGrid() {
        launch("pref_double_column_display")
        compose.onNodeWithText("S1").assertIsDisplayed()
        compose.onNodeWithText("S2").assertIsDisplayed()
        // Grid cells keep their actions behind "more" only.
        compose.onAllNodesWithContentDescription("Edit").assertCountEquals(0)
        // Two menus, one for each Alpha server.
        compose.onAllNodesWithContentDescription("More options").assertCountEquals(2)
    }

    @Test
    fun drawerSettingsOpensSettings() {
        launch()
        compose.onNodeWithContentDescription("Open menu").performClick()
        // The entry is clicked by its text in the open drawer.
        click("Settings")
        assertEquals(SettingsActivity::class.java.name, started().component!!.className)
    }
}
