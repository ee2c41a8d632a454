package pro.dalnonix.vpn.ui.velora

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belvetec.ang.handler.MmkvManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The stored servers under a header per group; a tap selects one. */
@Composable
internal fun LocationsTab(pal: Pal, selected: String?, onSelect: (String) -> Unit) {
    val servers = remember { MmkvManager.decodeServers() }
    val groups = remember { MmkvManager.decodeSubscriptions().toMap() }
    val pings = remember { mutableStateMapOf<String, Long>() }
    var descriptions by remember { mutableStateOf(emptyMap<String, String>()) }
    LaunchedEffect(Unit) {
        descriptions = withContext(Dispatchers.IO) { applyAndFetchDescriptions() }
    }
    LaunchedEffect(Unit) {
        servers.forEach { srv ->
            launch {
                val (guid, ms) = probeTcp(srv)
                pings[guid] = ms
            }
        }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item(key = "title") { Title("Локации", pal) }
        if (servers.isEmpty()) item(key = "empty") { Text("Локаций пока нет: войдите в профиль или добавьте серверы", style = t(13, FontWeight.Normal, pal.mut)) }
        servers.groupBy { it.profile.subscriptionId }.forEach { (id, list) ->
            // Row 0 is the group's header, then its servers.
            val rows = listOf(ListRow(null, groups[id]?.remarks?.ifBlank { null } ?: "Без группы")) +
                list.map { ListRow(it, it.profile.remarks) }
            val row = LocationsTabItem(rows, pal, selected, { pings[it] ?: -1L }, descriptions) { LocationsTabSelect(onSelect, it)() }
            item(key = "group:$id") { row(this, 0) }
            items(
                list.size,
                key = LocationsItemKey({ it.guid }, list),
                contentType = LocationsTabContentType(LocationsDefaultContentType, list),
            ) { i -> row(this, i + 1) }
        }
    }
}
