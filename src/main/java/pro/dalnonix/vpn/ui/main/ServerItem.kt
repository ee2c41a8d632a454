/*
 * Draws one server entry: a selection bar, three lines of text, and action buttons. ServerItemRow
 * is the full-width list form and only forwards to ServerItemColumn with isGrid false. The grid
 * form drops the edit, share and delete buttons and keeps only more, whose handler in MainActivity
 * opens a dialog offering those same actions. Every handler receives the guid, and edit, share and
 * more also receive the profile.
 */
package pro.dalnonix.vpn.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belvetec.ang.R
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.dto.entities.ServersCache

/** A server in the one-column list: name, description and type, then its actions. */
@Composable
fun ServerItemRow(
    serverCache: ServersCache,
    selectedGuid: String,
    subscriptionId: String,
    onSelectServer: (String) -> Unit,
    onEditServer: (String, ProfileItem) -> Unit,
    onShareServer: (String, ProfileItem) -> Unit,
    onMoreServer: (String, ProfileItem) -> Unit,
    onRemoveServer: (String) -> Unit,
) {
    ServerItemColumn(
        serverCache, selectedGuid, subscriptionId, isGrid = false,
        onSelectServer, onEditServer, onShareServer, onMoreServer, onRemoveServer,
    )
}

/**
 * One server; [isGrid] draws the narrow two-column cell, whose actions all sit behind "more".
 * The row is marked when it is the selected server.
 */
@Composable
fun ServerItemColumn(
    serverCache: ServersCache,
    selectedGuid: String,
    subscriptionId: String,
    isGrid: Boolean,
    onSelectServer: (String) -> Unit,
    onEditServer: (String, ProfileItem) -> Unit,
    onShareServer: (String, ProfileItem) -> Unit,
    onMoreServer: (String, ProfileItem) -> Unit,
    onRemoveServer: (String) -> Unit,
) {
    val guid = serverCache.guid
    val profile = serverCache.profile
    // The entry is marked by guid equality with the selected guid passed down from the view model.
    val selected = guid == selectedGuid
    // Grid cells are taller (88 dp against 72), and tapping anywhere outside the buttons selects
    // the server.
    Row(
        modifier = Modifier.fillMaxWidth().height(if (isGrid) 88.dp else 72.dp).clickable { onSelectServer(guid) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The bar keeps its 6 dp width when unselected and only turns transparent, so the text
        // never shifts as the selection moves.
        Box(
            Modifier.width(6.dp).fillMaxHeight()
                .background(if (selected) MaterialTheme.colorScheme.primary else Color.Transparent),
        )
        Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(profile.remarks, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A null description shows as an empty line, keeping the three-line layout.
            Text(
                profile.description.orEmpty(),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The type is shown by its enum name.
            Text(profile.configType.name, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.secondary)
        }
        if (!isGrid) {
            ActionIcon(R.drawable.ic_edit_24dp, R.string.acc_edit) { onEditServer(guid, profile) }
            ActionIcon(R.drawable.ic_share_24dp, R.string.acc_share) { onShareServer(guid, profile) }
            ActionIcon(R.drawable.ic_delete_24dp, R.string.acc_delete) { onRemoveServer(guid) }
        }
        // Always present, so the grid cell can still reach edit, share and remove through the
        // dialog.
        ActionIcon(R.drawable.ic_more_vert_24dp, R.string.acc_more) { onMoreServer(guid, profile) }
    }
}

/**
 * Both arguments are resource ids: icon is a drawable, and description is a string used as the
 * button's content description.
 */
@Composable
private fun ActionIcon(icon: Int, description: Int, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(painter = painterResource(icon), contentDescription = stringResource(description))
    }
}
