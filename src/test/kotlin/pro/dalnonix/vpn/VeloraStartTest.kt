/*
 * Holds helpers that the VeloraActivity tests share, plus the start test that screenshots every
 * tab. startStandIn and storeServers seed MmkvManager before an activity launches: first the API
 * URL, then one group with two VLESS servers aimed at the ApiStandIn port, so pings get replies.
 * waitForText polls the semantics tree, and mainThreadComposeRule keeps coroutines on the main
 * thread. eachTabOpensWithItsContent clicks through the tabs and writes a PNG of the window for
 * each one.
 */
package pro.dalnonix.vpn

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.dto.entities.SubscriptionItem
import com.belvetec.ang.enums.EConfigType
import com.belvetec.ang.handler.MmkvManager
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import pro.dalnonix.vpn.ui.velora.API_URL_KEY
import pro.dalnonix.vpn.ui.velora.Tab
import pro.dalnonix.vpn.ui.velora.VeloraActivity
import standin.ApiStandIn
import java.io.File
import java.net.URI

/** Starts the API stand-in on a free loopback port and points the app at it. */
fun startStandIn(dir: File = File("stubs/standin")): ApiStandIn =
    ApiStandIn(dir).also { MmkvManager.encodeSettings(API_URL_KEY, it.start()) }

/** Stores two servers of the group "Европа"; they point at the stand-in's port, so pings answer. */
fun storeServers(api: ApiStandIn): List<String> {
    // Profiles join the group through subscriptionId "eu".
    MmkvManager.encodeSubscription("eu", SubscriptionItem("Европа", ""))
    val u = URI(api.url)
    // Returns the new guids in insertion order, Frankfurt first.
    return listOf("🇩🇪 Frankfurt", "🇳🇱 Amsterdam").map { name ->
        MmkvManager.encodeServerConfig("", ProfileItem.create(EConfigType.VLESS).apply {
            subscriptionId = "eu"; remarks = name; server = u.host; serverPort = u.port.toString()
        })
    }
}

/**
 * Passes once at least count matching nodes exist and fails after 10 s. substring matches part of
 * a node's text.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, count: Int = 1) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().size >= count }

/**
 * A rule that keeps every effect on the main thread, on a standard test dispatcher. The default, an
 * unconfined one, goes on after withContext(Dispatchers.IO) on the IO thread and recomposes and lays
 * out there, racing the main thread: a page then missed its lines or layout threw.
 */
@OptIn(ExperimentalTestApi::class)
fun mainThreadComposeRule() = createEmptyComposeRule(StandardTestDispatcher())

/** The start command: the stand-in, VeloraActivity on it, and a screenshot of each tab in target/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class VeloraStartTest {
    @get:Rule
    val compose = mainThreadComposeRule()
    // Started as the instance is built and stopped after each test.
    private val api = startStandIn()

    @After
    fun stop() = api.stop()

    @Test
    fun eachTabOpensWithItsContent() {
        storeServers(api)
        lateinit var activity: Activity
        // activity is captured here and reused by every screenshot in the loop.
        ActivityScenario.launch(VeloraActivity::class.java).onActivity { activity = it }
        // Each tab and a text that only its content shows.
        val tabs = listOf("Главная" to "Доступна версия 9.0", "Локации" to "Германия · до 10 Гбит/с",
            "Профиль" to "Получить код", "Настройки" to "Приложения мимо VPN")
        // The list's order must match Tab.entries, because the entry names become the file names,
        // e.g. velora-1-<first entry>.png.
        tabs.forEachIndexed { i, (tab, content) ->
            compose.onNodeWithText(tab).performClick()
            compose.waitForText(content)
            // waitForIdle lets the page settle before the window is copied.
            compose.waitForIdle()
            File("target/velora-${i + 1}-${Tab.entries[i].name.lowercase()}.png").outputStream().use { capture(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    // onRoot().captureToImage() times out under Robolectric; PixelCopy of the window works.
    private fun capture(activity: Activity): Bitmap {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        var result = -1
        // The callback is posted to the main looper. Idling that looper runs it, so result stays
        // -1 only if the copy never reported.
        PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        ShadowLooper.idleMainLooper()
        // Any code other than SUCCESS aborts the test, with the code in the message.
        check(result == PixelCopy.SUCCESS) { "PixelCopy result $result" }
        return bitmap
    }
}
