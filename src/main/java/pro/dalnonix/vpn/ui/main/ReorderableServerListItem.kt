/*
 * Wraps one server in a drag-aware row for the reorderable list, with a divider after it. Server
 * data, selection, subscription and every callback are fixed at construction, so each call only
 * supplies the item scope and the drag flag.
 */
package pro.dalnonix.vpn.ui.main

import androidx.compose.runtime.Composable
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.dto.entities.ServersCache
import pro.dalnonix.vpn.ui.compose.ItemDivider
import pro.dalnonix.vpn.ui.compose.ReorderableListItem
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Per-item composable for the reorderable (drag-and-drop) list path: server row + divider.
 */
internal class ReorderableServerListItem(
    private val serverCache: ServersCache,
    private val selectedGuid: String,
    private val subscriptionId: String,
    private val onSelectServer: (String) -> Unit,
    private val onEditServer: (String, ProfileItem) -> Unit,
    private val onShareServer: (String, ProfileItem) -> Unit,
    private val onMoreServer: (String, ProfileItem) -> Unit,
    private val onRemoveServer: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: ReorderableCollectionItemScope,
        isDragging: Boolean,
    ) {
        // Makes the reorderable item scope the receiver for this block, and also passes it
        // explicitly to the wrapper below.
        with(scope) {
            // The caller's isDragging flag is passed to the wrapper unchanged; the server row is
            // the wrapper's trailing content.
            ReorderableListItem(
                scope = scope,
                isDragging = isDragging,
            ) {
                ServerItemRow(
                    serverCache = serverCache,
                    selectedGuid = selectedGuid,
                    subscriptionId = subscriptionId,
                    onSelectServer = onSelectServer,
                    onEditServer = onEditServer,
                    onShareServer = onShareServer,
                    onMoreServer = onMoreServer,
                    onRemoveServer = onRemoveServer,
                )
            }
            // The divider is outside the wrapper's content, so it is drawn as a sibling after the
            // row.
            ItemDivider()
        }
    }
}
