/*
 * Keeps the save and delete icon lambdas for the custom config screen as fields of one object.
 * Each lambda is created once and shared across compositions.
 */
package pro.dalnonix.vpn.ui.server

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.belvetec.ang.R

object ComposableSingletonsServerCustomConfigActivity {
    /**
     * The content description comes from resources when the lambda is composed, not when the
     * object is created.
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
}
