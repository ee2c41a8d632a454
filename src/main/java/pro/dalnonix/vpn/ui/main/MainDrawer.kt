/*
 * Builds the contents of a modal navigation drawer: a fixed-height header above a scrollable list
 * of destinations, split into a primary and a secondary group by a divider. Each item only passes
 * its destination to onNavigate, so the caller decides what to do with it. One scroll state drives
 * both the scrolling and the scrollbar, so they stay in step.
 */
package pro.dalnonix.vpn.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import pro.dalnonix.vpn.ui.compose.AppDivider
import pro.dalnonix.vpn.ui.compose.verticalScrollbar

/**
 * The order here is the display order, and this list's size sets where the divider goes, so adding
 * or removing an entry moves the divider with it.
 */
private val primaryDrawerItems = listOf(
    MainDestination.Subscriptions,
    MainDestination.PerAppProxy,
    MainDestination.Routing,
    MainDestination.UserAssets,
    MainDestination.Settings,
)

// Secondary entries follow the primary ones, separated by a divider.
private val drawerItems = primaryDrawerItems + listOf(
    MainDestination.Promotion,
    MainDestination.Logcat,
    MainDestination.CheckUpdate,
    MainDestination.BackupRestore,
    MainDestination.About,
)

@Composable
fun MainDrawerContent(
    drawerState: DrawerState,
    onNavigate: (MainDestination) -> Unit,
) {
    // Remembered so the scroll position survives recomposition while the drawer stays in
    // composition.
    val drawerScrollState = rememberScrollState()
    // The sheet takes three quarters of the available width rather than a fixed width.
    ModalDrawerSheet(
        drawerState = drawerState,
        modifier = Modifier.fillMaxWidth(0.75f),
        drawerContainerColor = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            modifier = Modifier
                .verticalScroll(drawerScrollState)
                .verticalScrollbar(drawerScrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header gets a fixed 180 dp height and scrolls away with the items.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp),
            ) {
                DrawerHeader()
            }

            drawerItems.forEachIndexed { index, item ->
                if (index == primaryDrawerItems.size) {
                    AppDivider()
                }
                NavigationDrawerItem(
                    label = { Text(text = stringResource(item.labelRes)) },
                    selected = false,
                    onClick = { onNavigate(item) },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
                    icon = {
                        Icon(
                            painter = painterResource(id = item.iconRes),
                            contentDescription = null,
                        )
                    },
                )
            }
        }
    }
}
