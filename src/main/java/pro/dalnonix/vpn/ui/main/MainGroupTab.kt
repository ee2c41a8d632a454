/*
 * Renders a horizontally scrollable tab row of server groups, each labelled with its name and a
 * live server count. GroupTabBar clamps the selected index, draws an indicator sized to the tab's
 * content and builds one GroupTabItem per group with remembered callbacks. Each item gets its
 * group's server StateFlow from MainViewModel once per group id and collects it with lifecycle
 * awareness, so the count in the label follows the list. A tab click reports its index to the
 * caller, which keeps the selection state.
 */
package pro.dalnonix.vpn.ui.main

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.belvetec.ang.dto.GroupMapItem
import com.belvetec.ang.dto.entities.ServersCache

import kotlinx.coroutines.flow.StateFlow

@Composable
fun GroupTabBar(
    groups: List<GroupMapItem>,
    selectedTabIndex: Int,
    mainViewModel: MainViewModel,
    onTabClick: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Clamps an out-of-range selection to the nearest tab. For example, 5 with three groups
    // becomes 2, and -1 becomes 0.
    val safeSelectedTabIndex = selectedTabIndex.coerceIn(0, groups.lastIndex)

    PrimaryScrollableTabRow(
        selectedTabIndex = safeSelectedTabIndex,
        modifier = modifier.fillMaxWidth(),
        containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f),
        contentColor = MaterialTheme.colorScheme.onSurface,
        divider = {},
        edgePadding = 16.dp,
        minTabWidth = 56.dp,
        indicator = {
            TabRowDefaults.PrimaryIndicator(
                modifier = Modifier
                    .tabIndicatorOffset(
                        safeSelectedTabIndex,
                        matchContentSize = true
                    )
                    .clip(RoundedCornerShape(3.dp)),
                width = Dp.Unspecified,
                color = MaterialTheme.colorScheme.secondary,
            )
        },
    ) {
        // The lambdas are remembered against their captured values, so recomposition does not hand
        // each tab a new provider or click handler.
        groups.forEachIndexed { index, item ->
            GroupTabItem(
                item = item,
                selected = index == safeSelectedTabIndex,
                serverFlowProvider = remember(mainViewModel, item) {
                    { mainViewModel.serversForGroup(item.id) }
                },
                onClick = remember(onTabClick, index) {
                    { onTabClick(index) }
                },
            )
        }
    }
}

@Composable
private fun GroupTabItem(
    item: GroupMapItem,
    selected: Boolean,
    serverFlowProvider: () -> StateFlow<List<ServersCache>>,
    onClick: () -> Unit,
) {
    val groupId = item.id
    // The provider runs again only when the group id changes. A new provider for the same id is
    // ignored.
    val serverFlow = remember(groupId) { serverFlowProvider() }
    // Collection pauses while the lifecycle is below STARTED and resumes with the current list.
    val servers by serverFlow.collectAsStateWithLifecycle()

    Tab(
        selected = selected,
        onClick = onClick,
        text = {
            Text(
                text = if (item.id.isEmpty()) {
                    // An empty id shows only the name. Any other id adds the count, for example
                    // "Name (3)".
                    item.remarks
                } else {
                    "${item.remarks} (${servers.size})"
                },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false
            )
        }
    )
}
