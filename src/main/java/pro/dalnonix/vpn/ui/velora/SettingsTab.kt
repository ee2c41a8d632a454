package pro.dalnonix.vpn.ui.velora

import android.content.Intent
import android.content.pm.ApplicationInfo
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pro.dalnonix.vpn.ui.main.MainActivity
import pro.dalnonix.vpn.ui.settings.SettingsActivity

/** The settings tab: its entries, the per-app bypass list ("bypass") and the log ("log"). */
@Composable
internal fun SettingsTab(pal: Pal, screen: String?) {
    val ctx = LocalContext.current
    var page by rememberSaveable { mutableStateOf(if (screen == "bypass" || screen == "log") screen else "") }
    BackHandler(page.isNotEmpty()) { page = "" }
    when (page) {
        "bypass" -> BypassPage(pal) { page = "" }
        "log" -> LogPage(pal) { page = "" }
        else -> Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Title("Настройки", pal)
            Entry(pal, "Приложения мимо VPN") { page = "bypass" }
            Entry(pal, "Журнал") { page = "log" }
            Entry(pal, "Настройки приложения") { ctx.startActivity(Intent(ctx, SettingsActivity::class.java)) }
            Entry(pal, "Серверы и группы") { ctx.startActivity(Intent(ctx, MainActivity::class.java)) }
        }
    }
}

@Composable
private fun Entry(pal: Pal, text: String, onClick: () -> Unit) {
    Text(
        text,
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(pal.card).clickable(onClick = onClick).padding(16.dp),
        style = t(14, FontWeight.SemiBold, pal.ink),
    )
}

/** A sub-page's back link and title. */
private fun LazyListScope.pageTitle(pal: Pal, title: String, onBack: () -> Unit) {
    item(key = "title") {
        Column {
            Text("‹ Назад", Modifier.clickable(onClick = onBack).padding(vertical = 8.dp), style = t(13, FontWeight.SemiBold, Accent))
            Title(title, pal)
        }
    }
}

/** Installed apps (not the system's); a chosen one goes around the VPN. */
@Composable
private fun BypassPage(pal: Pal, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val chosen = remember { mutableStateOf(loadBypass()) }
    var apps by remember { mutableStateOf(emptyList<Pair<String, String>>()) }
    LaunchedEffect(Unit) {
        apps = withContext(Dispatchers.IO) {
            val pm = ctx.packageManager
            pm.getInstalledApplications(0)
                .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != ctx.packageName }
                .map { it.packageName to it.loadLabel(pm).toString() }
                .sortedBy { it.second.lowercase() }
        }
    }
    val list = apps
    val row = BypassItemContent(list, pal, chosen)
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        pageTitle(pal, "Приложения мимо VPN", onBack)
        items(
            list.size,
            key = BypassItemKey({ it.first }, list),
            contentType = BypassItemContentType(BypassDefaultContentType, list),
        ) { i -> row(this, i) }
    }
}

@Composable
private fun LogPage(pal: Pal, onBack: () -> Unit) {
    var lines by remember { mutableStateOf(emptyList<String>()) }
    LaunchedEffect(Unit) { lines = readLogLines() }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        pageTitle(pal, "Журнал", onBack)
        // Called from a lambda: passed itself as itemContent, the class fails at run time
        // (AbstractMethodError: the Compose compiler gives it no invoke with the composer).
        val line = LogScreenLine(lines, pal)
        items(lines.size, contentType = LogScreenContentType(LogScreenNoKey, lines)) { i -> line(this, i) }
    }
}
