/*
 * Holds composable lambdas, each created once as a field of a singleton object, which supply the
 * icons and the CA fetch button label for a server editing screen. Callers pass these fields as
 * content slots, so the same lambda instance is reused every time the screen is composed.
 */
package pro.dalnonix.vpn.ui.server

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.belvetec.ang.R

object ComposableSingletonsBaseServerActivity {
    /**
     * Icon content for a delete action; the content description gives screen readers a spoken
     * label for an icon that shows no text.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = stringResource(R.string.acc_delete)
        )
    }

    internal val saveIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_fab_check),
            contentDescription = stringResource(R.string.acc_save)
        )
    }

    /**
     * Takes a RowScope receiver, so it fits only slots that expect Row-scoped content, such as a
     * Material button's content.
     */
    internal val fetchCaButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.pinned_ca256_action_fetch))
    }
}
