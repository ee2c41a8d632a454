/*
 * Supplies the save and delete icon content for the server group screen. Both lambdas are object
 * fields, so each is built once and shared.
 */
package pro.dalnonix.vpn.ui.server

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.belvetec.ang.R

object ComposableSingletonsServerGroupActivity {
    internal val saveIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_fab_check),
            contentDescription = stringResource(R.string.acc_save)
        )
    }

    /**
     * Pairs the delete drawable with a localized content description so the icon-only action still
     * has an accessible name.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = stringResource(R.string.acc_delete)
        )
    }
}
