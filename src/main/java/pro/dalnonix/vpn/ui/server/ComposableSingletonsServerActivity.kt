/*
 * Singleton composable lambdas for the server screen's action icons and the button that fetches a
 * pinned CA value. Each lambda is built once, so every composition passes the same instance.
 */
package pro.dalnonix.vpn.ui.server

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.belvetec.ang.R

object ComposableSingletonsServerActivity {
    /**
     * Uses the check drawable but labels it through the save string, so accessibility services
     * announce a save action rather than a checkmark.
     */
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
     * Because of the RowScope receiver, this label can be placed directly into a button's content
     * slot, which lays out its children in a row.
     */
    internal val fetchCaButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.pinned_ca256_action_fetch))
    }
}
