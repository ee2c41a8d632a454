/*
 * Holds composable slot content for the routing settings screen: add, overflow-menu and edit
 * icons, plus a padded rule title. Each lambda resolves its resources only when it is invoked
 * during composition.
 */
package pro.dalnonix.vpn.ui.routing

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

internal object RoutingSettingActivityKt {
    val addIcon = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_add_24dp),
            contentDescription = stringResource(R.string.acc_add_rule)
        )
    }

    /**
     * With a null contentDescription, accessibility services give this icon no spoken label of its
     * own.
     */
    val moreIcon = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_more_vert_24dp),
            contentDescription = null
        )
    }

    /**
     * Its type matches the content parameter of a lazy list item, so it can be passed directly to
     * item and run only in that scope.
     */
    val ruleTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.routing_settings_rule_title),
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    val editIcon = @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_edit_24dp),
            contentDescription = stringResource(R.string.acc_edit)
        )
    }
}
