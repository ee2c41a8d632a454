/*
 * Holds five reusable composable lambdas, each drawing a Material 3 Icon from a drawable resource,
 * with a string resource resolved at composition time as its accessibility description. Because
 * they are vals of one object, each lambda is created once, and the same instance can be handed to
 * any slot expecting a composable icon for search, copy, share, clear or refresh.
 */
package pro.dalnonix.vpn.ui.logcat

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

internal object ComposableSingletonsLogcatActivity {
    val searchIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_search_24dp),
            contentDescription = stringResource(id = R.string.acc_search)
        )
    }

    val copyIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_copy),
            contentDescription = stringResource(id = R.string.acc_copy_log)
        )
    }

    val shareIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_share_24dp),
            contentDescription = stringResource(id = R.string.acc_share_log)
        )
    }

    val clearIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_delete_24dp),
            contentDescription = stringResource(id = R.string.acc_clear_log)
        )
    }

    /**
     * Refresh uses the restore drawable, paired with the refresh description.
     */
    val refreshIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_restore_24dp),
            contentDescription = stringResource(id = R.string.acc_refresh)
        )
    }
}
