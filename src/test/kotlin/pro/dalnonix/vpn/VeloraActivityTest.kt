/*
 * Runs VeloraActivity against an ApiStandIn server and checks whole flows through its tabs: the
 * server list and selection, traffic broadcasts, the update banner and installer, sign-in by code,
 * the bypass list and the log screen. Each test gets a fresh server, and startStandIn stores its
 * URL under the app's API key. api is a var because the update test swaps in a second server, and
 * stop ends whichever one is current. Labels and expected texts are the app's Russian UI strings.
 */
package pro.dalnonix.vpn

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.belvetec.ang.handler.MmkvManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pro.dalnonix.vpn.ui.velora.BYPASS_KEY
import pro.dalnonix.vpn.ui.velora.VELORA_ACTION
import pro.dalnonix.vpn.ui.velora.VeloraActivity
import pro.dalnonix.vpn.ui.velora.loadBypass
import java.io.File
import java.nio.file.Files

// The start's phone screen with real text measures, where the home tab shows its update banner
// without scrolling: scroll actions never end on the rule's standard test dispatcher.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class VeloraActivityTest {
    @get:Rule
    val compose = mainThreadComposeRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * The server starts when the test instance is built, before any test launches the activity.
     */
    private var api = startStandIn()

    @After
    fun stop() = api.stop()

    /**
     * The "screen" extra opens a named screen such as "update" or "log" directly. With null, the
     * activity starts on the home tab, where the update banner shows.
     */
    private fun launch(screen: String? = null) =
        ActivityScenario.launch<VeloraActivity>(Intent(app, VeloraActivity::class.java).putExtra("screen", screen))

    /**
     * Clicks each label in order, which walks a path through nested screens.
     */
    private fun open(vararg labels: String) = labels.forEach { compose.onNodeWithText(it).performClick() }

    @Test
    fun locationsListsTheGroupWithPingsAndDescriptionsAndATapSelects() {
        val (frankfurt, amsterdam) = storeServers(api)
        // The first stored server is already the selection before the screen opens.
        assertEquals(frankfurt, MmkvManager.selectServer)
        launch()
        open("Локации")
        compose.waitForText("Германия · до 10 Гбит/с")
        compose.waitForText("Нидерланды · до 10 Гбит/с")
        // Two nodes containing " мс" mean both servers' pings have answered.
        compose.waitForText(" мс", substring = true, count = 2)
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        // Root bounds order the group header above its servers, and the servers follow in stored
        // order.
        assertTrue(top("ЕВРОПА") < top("🇩🇪 Frankfurt") && top("🇩🇪 Frankfurt") < top("🇳🇱 Amsterdam"))
        open("🇳🇱 Amsterdam")
        assertEquals(amsterdam, MmkvManager.selectServer)
        open("Главная")
        compose.waitForText("🇳🇱 Amsterdam")
    }

    @Test
    fun trafficBroadcastShowsSpeedsAndAddsToTheSession() {
        MmkvManager.encodeSettings("velora_session_bytes", 1000L)
        launch()
        compose.waitForIdle()
        app.sendBroadcast(Intent(VELORA_ACTION).setPackage(app.packageName)
            .putExtra("key", 91).putExtra("content", "1000000;500000;100;50"))
        compose.waitForText("8.0 Мбит/с")
        compose.waitForText("4.0 Мбит/с")
        assertEquals(1150L, MmkvManager.decodeSettingsLong("velora_session_bytes", 0L))
    }

    @Test
    fun newerVersionShowsTheBannerAndItsDownloadGoesToTheInstaller() {
        val first = launch()
        compose.waitForText("Доступна версия 9.0")
        compose.onNodeWithText("Обновить").performClick()
        // The download runs off the main thread, so the test waits up to 10 s for the installer
        // intent.
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)

        // The stand-in now offers 1.0, which is older than this build.
        first.close()
        api.stop()
        val dir = Files.createTempDirectory("api").toFile()
        File(dir, "update.json").writeText("""{"version": "1.0", "notes": "", "url": ""}""")
        // A fresh startStandIn stores the new URL, so the relaunched activity asks the server that
        // offers 1.0.
        api = startStandIn(dir)
        launch("update")
        compose.waitForText("Установлена последняя версия")
        // No text containing "Доступна версия" may remain.
        assertTrue(compose.onAllNodesWithText("Доступна версия", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aCodeSignedInAtTheServiceSignsTheAppInAndShowsAccountAndTraffic() {
        launch()
        open("Профиль", "Получить код")
        compose.waitForText("Ваш код: ", substring = true)
        // The code is read from the node's Text semantics, after the ": " separator.
        val code = compose.onNodeWithText("Ваш код: ", substring = true).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text.substringAfter(": ")
        // What the service's operator does
        OkHttpClient().newCall(Request.Builder().url("${api.url}/admin/approve?code=$code")
            .post(ByteArray(0).toRequestBody()).build()).execute().use { assertTrue(it.isSuccessful) }
        // Approval makes the app finish sign-in on its own. The account name, plan, traffic and
        // LTE figures, and the announce text then come from the server's data.
        compose.waitForText("Анна Петрова")
        compose.waitForText("Премиум · Активна")
        compose.waitForText("Трафик: 4.0 ГБ из 100.0 ГБ")
        compose.waitForText("LTE: 512.0 МБ из 2.0 ГБ")
        compose.waitForText("Добро пожаловать в Velora!")
        // Sign-in stores the subscription under "velora", pointing at the server's /sub path for
        // the code.
        assertEquals("${api.url}/sub/$code", MmkvManager.decodeSubscription("velora")!!.url)
    }

    @Test
    fun bypassListTogglesAnAppAndKeepsItAfterARestart() {
        // A minimal installed package with a fixed label gives the list a known row.
        val notes = PackageInfo().apply {
            packageName = "org.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.notes"; nonLocalizedLabel = "Notes" }
        }
        shadowOf(app.packageManager).installPackage(notes)
        val scenario = launch()
        open("Настройки", "Приложения мимо VPN")
        compose.waitForText("через VPN")
        open("Notes")
        compose.waitForText("мимо VPN")
        // Tapping a row flips its status from "через VPN" to "мимо VPN" and adds its package to
        // the stored set.
        assertEquals(setOf("org.example.notes"), loadBypass())
        // recreate rebuilds the activity, so the row's state must come back from storage.
        scenario.recreate()
        compose.waitForText("Notes")
        compose.waitForText("мимо VPN")
        assertTrue(MmkvManager.decodeSettingsString(BYPASS_KEY)!!.contains("org.example.notes"))
    }

    @Test
    fun logShowsLines() {
        launch("log")
        // The JVM has no logcat, so the one line is readLogLines' own message.
        compose.waitForText("Не удалось прочитать журнал")
        // Going back and reopening through the "Журнал" entry must show the same line.
        open("‹ Назад", "Журнал")
        compose.waitForText("Не удалось прочитать журнал")
    }
}
