/*
 * Holds composable lambdas as properties of one object, so each is built once, on first access,
 * and every caller reuses the same instance instead of creating a new lambda. Components pass
 * these values directly into content slots of matching receiver type.
 */
package pro.dalnonix.vpn.ui.compose

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.belvetec.ang.R

// Shared composable lambdas used by the components in this package.
object ComposableSingletonsComponentsKt {
    /**
     * A no-op slot for parameters that require RowScope content but should draw nothing.
     */
    internal val emptyRowContent: @Composable RowScope.() -> Unit = {}

    /**
     * Back-arrow icon whose content description comes from a string resource, so screen readers
     * get the resource text.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_arrow_back_24dp),
            contentDescription = stringResource(R.string.acc_back)
        )
    }

    /**
     * Full-width linear progress bar in the theme's secondary colour; the AnimatedVisibilityScope
     * receiver means it can only be passed as AnimatedVisibility content.
     */
    internal val progressIndicator: @Composable AnimatedVisibilityScope.() -> Unit = {
        LinearProgressIndicator(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.secondary
        )
    }

    /**
     * Uses a platform drawable and the literal text Clear, whereas backIcon takes both from app
     * resources.
     */
    internal val clearIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(android.R.drawable.ic_menu_close_clear_cancel),
            contentDescription = "Clear"
        )
    }
}
