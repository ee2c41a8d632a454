/*
 * Main screen of the app: a navigation drawer, a top bar whose add menu opens the profile editors,
 * a row of group tabs, and the chosen group's servers in a reorderable list or two-column grid.
 * Server data lives in MainViewModel as StateFlows. Every selection, removal and drag goes through
 * the view model, which writes to MMKV itself. onResume reloads those flows because the editors
 * save on their own, and bumping setupTick makes the composition rebuild the tabs and reread the
 * column setting. Removal and the per-server actions run through two dialogs driven by the
 * nullable states moreFor and removeGuid.
 */
package pro.dalnonix.vpn.ui.main

import android.content.Intent
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.belvetec.ang.R
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.dto.entities.ServersCache
import com.belvetec.ang.enums.EConfigType
import com.belvetec.ang.extension.toast
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.SettingsChangeManager
import com.belvetec.ang.util.JsonUtil
import kotlinx.coroutines.launch
import pro.dalnonix.vpn.ui.base.BaseComponentActivity
import pro.dalnonix.vpn.ui.compose.ConfirmDeleteDialog
import pro.dalnonix.vpn.ui.compose.verticalScrollbar
import pro.dalnonix.vpn.ui.server.ServerActivity
import pro.dalnonix.vpn.ui.server.ServerCustomConfigActivity
import pro.dalnonix.vpn.ui.settings.SettingsActivity
import pro.dalnonix.vpn.ui.velora.VeloraActivity
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyGridState
import sh.calvin.reorderable.rememberReorderableLazyListState

class MainActivity : BaseComponentActivity() {
    /**
     * Scoped to the activity, so the server flows and their per-group cache survive rotation.
     */
    private val mainViewModel: MainViewModel by viewModels()

    // Bumped when the settings screen marked that the tabs (and the column setting) must be rebuilt.
    private var setupTick by mutableIntStateOf(0)

    override fun onResume() {
        super.onResume()
        // Editors save straight to MMKV, so the list is read again whenever the screen comes back.
        mainViewModel.reloadServers()
        // The flag is checked on every return to the screen. Because setupTick is Compose state,
        // incrementing it recomposes ScreenContent and reruns every remember block keyed on it.
        if (SettingsChangeManager.consumeSetupGroupTab()) setupTick++
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun ScreenContent() {
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        val scope = rememberCoroutineScope()
        // The all-servers flow is collected even while another tab is shown, because its value is
        // a key of the groups computation below. Any added, removed or regrouped server changes it
        // and so rebuilds the tabs.
        val allServers by mainViewModel.serversForGroup("").collectAsStateWithLifecycle()
        val allName = stringResource(R.string.filter_config_all)
        // groups() reads the view model's current list rather than a flow, so this remember
        // decides when it runs again: on a new server list or a settings bump.
        val groups = remember(allServers, setupTick) { mainViewModel.groups(allName) }
        // Read from MMKV only when setupTick changes, so a change to this setting shows once the
        // settings screen has raised its flag and the user comes back.
        val doubleColumn = remember(setupTick) { MmkvManager.decodeSettingsBool("pref_double_column_display", false) }
        var selectedTab by rememberSaveable { mutableIntStateOf(0) }
        // The saved index can outlive its tab. For example, with three tabs and the last one
        // chosen, removing one group leaves selectedTab at 2, which is clamped to 1. groups()
        // never returns an empty list, so lastIndex is at least 0 and the range is valid;
        // selectedTab itself keeps its old value.
        val tab = selectedTab.coerceIn(0, groups.lastIndex)
        val groupId = groups[tab].id
        // serversForGroup caches one flow per id, so calling it on every recomposition hands back
        // the same flow instead of starting a new one.
        val servers by mainViewModel.serversForGroup(groupId).collectAsStateWithLifecycle()
        val selectedGuid by mainViewModel.selectedGuid.collectAsStateWithLifecycle()
        var showAddMenu by remember { mutableStateOf(false) }
        // Non-null while the per-server actions dialog is open; it holds the server that dialog
        // acts on.
        var moreFor by remember { mutableStateOf<ServersCache?>(null) }
        // Non-null while the delete confirmation is shown for that guid.
        var removeGuid by remember { mutableStateOf<String?>(null) }

        // Shared by the row's delete icon and the dialog's remove action, so both go through the
        // same checks.
        val onRemove: (String) -> Unit = { guid ->
            when {
                // The selected server stays, as the custom editor refuses to delete it too.
                guid == MmkvManager.selectServer -> toast(R.string.toast_action_not_allowed)
                // With confirmation on, removal waits for the dialog below; otherwise it happens
                // at once and the lists reload.
                MmkvManager.decodeSettingsBool("pref_confirm_remove", false) -> removeGuid = guid
                else -> mainViewModel.removeServer(guid)
            }
        }
        // Packs the pair into a ServersCache so the dialog has both the guid and the profile to
        // pass on.
        val onMore: (String, ProfileItem) -> Unit = { guid, profile -> moreFor = ServersCache(guid, profile) }

        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                MainDrawerContent(drawerState) { destination ->
                    scope.launch { drawerState.close() }
                    // The drawer closes in a coroutine while the next screen starts right away;
                    // entries without a screen only close the drawer.
                    navigate(destination)
                }
            },
        ) {
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { Text(stringResource(R.string.app_name)) },
                        navigationIcon = {
                            IconButton(onClick = { scope.launch { drawerState.open() } }, content = lambdaOpenMenuIcon)
                        },
                        actions = {
                            Box {
                                IconButton(onClick = { showAddMenu = true }, content = lambdaAddIcon)
                                DropdownMenu(expanded = showAddMenu, onDismissRequest = { showAddMenu = false }) {
                                    // One entry per config type except CUSTOM, which has its own
                                    // editor below. The type is passed by name together with the
                                    // current tab's group id, so a profile created from a group
                                    // tab lands in that group; from the all-servers tab the id is
                                    // empty.
                                    EConfigType.entries.filter { it != EConfigType.CUSTOM }.forEach { type ->
                                        DropdownMenuItem(
                                            text = { Text(stringResource(R.string.menu_item_import_config_manually, type.name)) },
                                            onClick = {
                                                showAddMenu = false
                                                startActivity(
                                                    Intent(this@MainActivity, ServerActivity::class.java)
                                                        .putExtra("createConfigType", type.name)
                                                        .putExtra("subscriptionId", groupId),
                                                )
                                            },
                                        )
                                    }
                                    // The custom editor gets an empty guid and no group id, unlike
                                    // the typed entries above.
                                    DropdownMenuItem(
                                        text = { Text(stringResource(R.string.menu_item_add_config_custom)) },
                                        onClick = {
                                            showAddMenu = false
                                            startActivity(
                                                Intent(this@MainActivity, ServerCustomConfigActivity::class.java).putExtra("guid", ""),
                                            )
                                        },
                                    )
                                }
                            }
                        },
                    )
                },
            ) { padding ->
                Column(Modifier.padding(padding)) {
                    // Receives the clamped index, so the highlighted tab always matches the group
                    // whose servers are listed.
                    GroupTabBar(groups, tab, mainViewModel, onTabClick = { selectedTab = it })
                    // Selection, reordering and removal go to the view model; edit and share start
                    // other activities from here.
                    ServerList(
                        servers, doubleColumn, selectedGuid, groupId,
                        onSelect = mainViewModel::selectServer,
                        onEdit = ::editServer,
                        onShare = ::shareServer,
                        onMore = onMore,
                        onRemove = onRemove,
                        onMove = mainViewModel::moveServer,
                    )
                }
            }
        }

        // Built from the server captured when the dialog opened, not from the current list.
        moreFor?.let { server ->
            val actions = listOf(
                R.string.acc_edit to { editServer(server.guid, server.profile) },
                R.string.acc_share to { shareServer(server.guid, server.profile) },
                R.string.acc_remove to { onRemove(server.guid) },
            )
            // The confirm button is empty, so the dialog offers only its three actions; tapping
            // outside or pressing back dismisses it.
            AlertDialog(
                onDismissRequest = { moreFor = null },
                title = { Text(server.profile.remarks) },
                text = {
                    Column {
                        actions.forEach { (label, action) ->
                            Text(
                                stringResource(label),
                                Modifier.fillMaxWidth().clickable {
                                    // Cleared before the action runs, so the dialog is gone even
                                    // when the action starts an activity or opens the delete
                                    // confirmation.
                                    moreFor = null
                                    action()
                                }.padding(vertical = 12.dp),
                            )
                        }
                    }
                },
                confirmButton = {},
            )
        }
        // Confirming clears the state first, then removes the server, which also reloads the
        // lists.
        removeGuid?.let { guid ->
            ConfirmDeleteDialog(
                title = stringResource(R.string.title_delete_config),
                onConfirm = {
                    removeGuid = null
                    mainViewModel.removeServer(guid)
                },
                onDismiss = { removeGuid = null },
            )
        }
    }

    /**
     * Only four entries lead to a screen. Three of them share VeloraActivity and choose the page
     * with the screen extra.
     */
    private fun navigate(destination: MainDestination) {
        val intent = when (destination) {
            MainDestination.Settings -> Intent(this, SettingsActivity::class.java)
            MainDestination.PerAppProxy -> Intent(this, VeloraActivity::class.java).putExtra("screen", "bypass")
            MainDestination.Logcat -> Intent(this, VeloraActivity::class.java).putExtra("screen", "log")
            MainDestination.CheckUpdate -> Intent(this, VeloraActivity::class.java).putExtra("screen", "update")
            // The project holds no screen for the other entries: the drawer just closes.
            else -> null
        }
        // Entries mapped to null start nothing.
        intent?.let(::startActivity)
    }

    private fun editServer(guid: String, profile: ProfileItem) {
        // CUSTOM profiles open the raw JSON editor and every other type opens the field-based one;
        // both receive only the guid.
        val editor = if (profile.configType == EConfigType.CUSTOM) ServerCustomConfigActivity::class.java else ServerActivity::class.java
        startActivity(Intent(this, editor).putExtra("guid", guid))
    }

    private fun shareServer(guid: String, profile: ProfileItem) {
        // A custom profile is its raw JSON; the stored item holds only its name and address.
        val text = if (profile.configType == EConfigType.CUSTOM) MmkvManager.decodeServerRaw(guid).orEmpty() else JsonUtil.toJson(profile)
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The system chooser asks for the target app every time and shows no title.
        startActivity(Intent.createChooser(send, null))
    }
}

/** The group's servers in one reorderable column, or in two when [doubleColumn] is on. */
@Composable
private fun ServerList(
    servers: List<ServersCache>,
    doubleColumn: Boolean,
    selectedGuid: String,
    groupId: String,
    onSelect: (String) -> Unit,
    onEdit: (String, ProfileItem) -> Unit,
    onShare: (String, ProfileItem) -> Unit,
    onMore: (String, ProfileItem) -> Unit,
    onRemove: (String) -> Unit,
    onMove: (String, String) -> Unit,
) {
    // Both branches key items by guid, which the reorder callbacks rely on when they cast the keys
    // to String and pass them to onMove.
    if (doubleColumn) {
        val gridState = rememberLazyGridState()
        // Called as an item is dragged over another; the view model moves it within the full
        // server list and stores the new order.
        val reorderState = rememberReorderableLazyGridState(gridState) { from, to -> onMove(from.key as String, to.key as String) }
        val content = ServerGridItemContent(
            servers, canReorder = true, reorderState, selectedGuid, groupId,
            onSelect, onEdit, onShare, onMore, onRemove,
        )
        // Two fixed columns, with every cell spanning one of them.
        LazyVerticalGrid(columns = GridCells.Fixed(2), state = gridState, modifier = Modifier.fillMaxSize()) {
            items(
                count = servers.size,
                key = ServerGridKeyFn({ _, item -> item.guid }, servers),
                span = ServerGridSpanFn({ _, _, _ -> GridItemSpan(1) }, servers),
                contentType = ServerGridContentTypeFn(servers),
            ) { index -> content(this, index) }
        }
    } else {
        val listState = rememberLazyListState()
        val reorderState = rememberReorderableLazyListState(listState) { from, to -> onMove(from.key as String, to.key as String) }
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize().verticalScrollbar(listState)) {
            items(
                count = servers.size,
                key = ServerListKeyFn({ _, item -> item.guid }, servers),
                contentType = ServerListContentTypeFn(servers),
            ) { index ->
                val item = servers[index]
                // This key must equal the item key given to items() above, or the reorder state
                // cannot match the dragged item.
                ReorderableItem(reorderState, key = item.guid) { isDragging ->
                    ReorderableServerListItem(item, selectedGuid, groupId, onSelect, onEdit, onShare, onMore, onRemove)(this, isDragging)
                }
            }
        }
    }
}
