/*
 * Keeps dialog icons, button labels and an empty slot as lambdas on one object, created once on
 * first access and then shared by each dialog that passes them into its slots.
 */
package pro.dalnonix.vpn.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.belvetec.ang.R

// Shared composable lambdas used by the dialogs in this package.
object ComposableSingletonsDialogKt {
    /**
     * 18dp delete icon with a null content description, so accessibility services skip it.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_24dp),
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }

    /**
     * Close and cancel labels take a RowScope receiver so they fit button content slots.
     */
    internal val closeButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_close))
    }

    /**
     * Empty slot for optional dialog content that should render nothing.
     */
    internal val emptyContent: @Composable () -> Unit = {}

    /**
     * Same shape as closeButtonText, but shows the cancel string.
     */
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }
}
