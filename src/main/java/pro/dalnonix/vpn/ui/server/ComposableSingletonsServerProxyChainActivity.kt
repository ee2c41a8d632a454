/*
 * Collects the fixed composable pieces for the proxy chain screen: save and delete actions, add
 * and remove member icons, and the heading of the member list. Each lambda is a field of a single
 * object, so the screen passes the same instance on every composition.
 */
package pro.dalnonix.vpn.ui.server

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.belvetec.ang.R

object ComposableSingletonsServerProxyChainActivity {
    internal val saveIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_fab_check),
            contentDescription = stringResource(R.string.acc_save)
        )
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = stringResource(R.string.acc_delete)
        )
    }

    /**
     * Icon for adding a member to the chain; its content description names the add action for
     * screen readers.
     */
    internal val addMemberIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_add_24dp),
            contentDescription = stringResource(R.string.acc_add_member)
        )
    }

    /**
     * Draws the same drawable as deleteIcon and differs only in its content description, so
     * accessibility services can tell this action apart from the delete action.
     */
    internal val removeMemberIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = stringResource(R.string.acc_remove)
        )
    }

    /**
     * The LazyItemScope receiver lets this heading sit as an item block inside a lazy list. The
     * padding of 16dp at the start and 8dp above and below sets the heading apart from the member
     * rows.
     */
    internal val membersHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.server_proxy_chain_members),
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
