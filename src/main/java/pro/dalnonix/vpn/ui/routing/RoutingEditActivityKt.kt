/*
 * Holds two composable icon lambdas, delete and save, each pairing a drawable with a localized
 * accessibility label for use as slot content.
 */
package pro.dalnonix.vpn.ui.routing

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.belvetec.ang.R

internal object RoutingEditActivityKt {
    /**
     * The resources are looked up each time the lambda runs inside composition, not when the
     * object is initialized.
     */
    val deleteIcon = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = stringResource(R.string.acc_delete)
        )
    }

    val saveIcon = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_fab_check),
            contentDescription = stringResource(R.string.acc_save)
        )
    }
}
