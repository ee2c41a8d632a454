/*
 * Draws the grid cell for one index. It looks up the server at that index and builds its column in
 * grid mode. That column is either handed to a reorderable wrapper keyed by the server's guid or
 * drawn directly. Lists, flags, grid state and callbacks are fixed at construction, and only scope
 * and index change per call.
 */
package pro.dalnonix.vpn.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.dto.entities.ServersCache
import pro.dalnonix.vpn.ui.compose.ReorderableGridItem
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyGridState

/**
 * Per-item composable for the server grid. Items are wrapped in a ReorderableItem only when
 * reordering is enabled and a grid state is available.
 */
internal class ServerGridItemContent(
    private val items: List<ServersCache>,
    private val canReorder: Boolean,
    private val reorderableGridState: ReorderableLazyGridState?,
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
        scope: LazyGridItemScope,
        index: Int,
    ) {
        with(scope) {
            // The index must be within the bounds of items, or the lookup throws.
            val item = items[index]
            // The column is built once as a lambda, so the same content serves both branches
            // below.
            val content = @Composable {
                ServerItemColumn(
                    serverCache = item,
                    selectedGuid = selectedGuid,
                    subscriptionId = subscriptionId,
                    isGrid = true,
                    onSelectServer = onSelectServer,
                    onEditServer = onEditServer,
                    onShareServer = onShareServer,
                    onMoreServer = onMoreServer,
                    onRemoveServer = onRemoveServer,
                )
            }
            // Both conditions are required: with a null grid state there is nothing to register
            // the item with, so the plain content is shown even when canReorder is true.
            if (canReorder && reorderableGridState != null) {
                // The guid is the reorderable key, and the library matches it against the grid
                // item's key, so the two must agree.
                ReorderableItem(reorderableGridState, key = item.guid) { isDragging ->
                    ReorderableGridItem(scope = this, isDragging = isDragging, content = content)
                }
            } else {
                // Without reordering, the column is drawn with no drag wrapper.
                content()
            }
        }
    }
}
