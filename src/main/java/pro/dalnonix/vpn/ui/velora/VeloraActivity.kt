package pro.dalnonix.vpn.ui.velora

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.belvetec.ang.handler.MmkvManager
import pro.dalnonix.vpn.ui.base.BaseComponentActivity
import java.util.Locale

/**
 * The app's start: a bottom bar over [Tab.entries]. The string extra "screen" opens a place
 * directly: "bypass" and "log" (Settings tab), "update" (Home, which runs the update check).
 */
class VeloraActivity : BaseComponentActivity() {
    @Composable
    override fun ScreenContent() {
        VeloraScreen(intent.getStringExtra("screen"))
    }
}

@Composable
private fun VeloraScreen(screen: String?) {
    // The palette follows the app theme (light, dark or system).
    val pal = if (MaterialTheme.colorScheme.background.luminance() < .5f) DarkPal else LightPal
    var tab by rememberSaveable { mutableStateOf(if (screen == "bypass" || screen == "log") Tab.Settings else Tab.Home) }
    var selected by rememberSaveable { mutableStateOf(MmkvManager.selectServer) }
    // The main screen opened from Settings may select another server.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { selected = MmkvManager.selectServer }
    CompositionLocalProvider(LocalPal provides pal) {
        Column(Modifier.fillMaxSize().background(pal.bg)) {
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (tab) {
                    Tab.Home -> HomeTab(pal, selected, screen == "update")
                    Tab.Locations -> LocationsTab(pal, selected) {
                        MmkvManager.selectServer = it
                        selected = it
                    }
                    Tab.Profile -> ProfileTab(pal)
                    Tab.Settings -> SettingsTab(pal, screen)
                }
            }
            NavigationBar(containerColor = pal.bg2) {
                Tab.entries.forEach { t ->
                    NavigationBarItem(
                        selected = t == tab,
                        onClick = { tab = t },
                        icon = { Icon(tabIcon(t), contentDescription = null) },
                        label = { Text(tabLabel(t)) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Accent, selectedTextColor = Accent, indicatorColor = pal.soft,
                            unselectedIconColor = pal.dim, unselectedTextColor = pal.dim,
                        ),
                    )
                }
            }
        }
    }
}

private fun tabLabel(t: Tab) = when (t) {
    Tab.Home -> "Главная"
    Tab.Locations -> "Локации"
    Tab.Profile -> "Профиль"
    Tab.Settings -> "Настройки"
}

private fun tabIcon(t: Tab) = when (t) {
    Tab.Home -> Icons.Filled.Home
    Tab.Locations -> Icons.Filled.LocationOn
    Tab.Profile -> Icons.Filled.Person
    Tab.Settings -> Icons.Filled.Settings
}

/** A tab's title line. */
@Composable
internal fun Title(text: String, pal: Pal) {
    Text(text, Modifier.padding(bottom = 8.dp), style = t(22, FontWeight.Bold, pal.ink))
}

/** A rounded card block of the velora screens. */
@Composable
internal fun Block(pal: Pal, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(pal.card).padding(14.dp)) { content() }
}

/** Byte count as text: "150 Б", "1.5 МБ", "4.0 ГБ". */
internal fun bytesText(b: Long): String {
    val units = listOf("Б", "КБ", "МБ", "ГБ")
    var v = b.toDouble()
    var i = 0
    while (v >= 1024 && i < units.lastIndex) {
        v /= 1024
        i++
    }
    return if (i == 0) "$b Б" else String.format(Locale.US, "%.1f %s", v, units[i])
}
