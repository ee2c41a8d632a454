/*
 * Shared Material 3 building blocks for the app's screens: a top bar with a loading strip,
 * dividers, scrollbars drawn over scrolled content, reorderable rows, form fields and settings
 * rows. All settings items draw through the private SettingsRow. The list and edit items keep
 * their own open flag in rememberSaveable and open ChoiceDialog or InputDialog, handing a value
 * back only when the user picks or confirms. The components never hold the edited value
 * themselves: callers own it and receive changes through callbacks.
 */
package pro.dalnonix.vpn.ui.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * The loading indicator sits under the bar in a Column and animates in and out with isLoading,
 * adding its height while it shows.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    onBackClick: () -> Unit,
    isLoading: Boolean = false,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsComponentsKt.emptyRowContent,
) {
    Column {
        TopAppBar(
            title = { Text(title) },
            navigationIcon = { IconButton(onClick = onBackClick, content = ComposableSingletonsComponentsKt.backIcon) },
            actions = actions,
        )
        AnimatedVisibility(visible = isLoading, content = ComposableSingletonsComponentsKt.progressIndicator)
    }
}

@Composable
fun AppDivider() {
    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
}

@Composable
fun ItemDivider() {
    // Inset 16dp on each side like SettingsRow's padding, in the lighter outlineVariant colour.
    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.outlineVariant)
}

private val scrollbarColor = Color.Gray.copy(alpha = 0.5f)

/** A thin bar at the right edge showing which part of the scrolled content is visible. */
fun Modifier.verticalScrollbar(state: ScrollState): Modifier = drawWithContent {
    // The content is drawn first, so the bar paints over it.
    drawContent()
    // maxValue is 0 when nothing scrolls and Int.MAX_VALUE before the first layout, so neither
    // case draws a bar.
    if (state.maxValue in 1 until Int.MAX_VALUE) {
        val total = size.height + state.maxValue
        // The bar's height is the visible share of the whole: a 1000px viewport with maxValue 1000
        // gives a total of 2000 and a 500px bar.
        val barHeight = size.height * size.height / total
        // The top moves along the free track in step with the scroll: value 500 of 1000 puts the
        // bar at 500/1000 × (1000 − 500) = 250px.
        val top = state.value.toFloat() / state.maxValue * (size.height - barHeight)
        drawRect(scrollbarColor, Offset(size.width - 4.dp.toPx(), top), Size(4.dp.toPx(), barHeight))
    }
}

/**
 * Sizes the bar by item counts rather than pixels, and partly visible items count as visible.
 */
fun Modifier.verticalScrollbar(state: LazyListState): Modifier = drawWithContent {
    drawContent()
    val total = state.layoutInfo.totalItemsCount
    val visible = state.layoutInfo.visibleItemsInfo.size
    // No bar is drawn when the list is empty or every item fits.
    if (total > 0 && visible < total) {
        // For example, 5 of 50 items visible in a 1000px list give a 100px bar, and first visible
        // index 20 puts its top at 400px.
        val barHeight = size.height * visible / total
        val top = size.height * state.firstVisibleItemIndex / total
        drawRect(scrollbarColor, Offset(size.width - 4.dp.toPx(), top), Size(4.dp.toPx(), barHeight))
    }
}

/** A list row that is dragged after a long press, lifted while it moves. */
@Composable
fun ReorderableListItem(
    scope: ReorderableCollectionItemScope,
    isDragging: Boolean,
    content: @Composable () -> Unit,
) {
    val elevation by animateDpAsState(if (isDragging) 8.dp else 0.dp)
    // The drag handle modifier comes from the scope, so this must run inside a reorderable item;
    // the whole surface acts as the handle.
    Surface(shadowElevation = elevation, modifier = with(scope) { Modifier.longPressDraggableHandle() }) {
        content()
    }
}

@Composable
fun ReorderableGridItem(
    scope: ReorderableCollectionItemScope,
    isDragging: Boolean,
    content: @Composable () -> Unit,
) = ReorderableListItem(scope, isDragging, content)

/**
 * Single line and full width with 16dp side padding; keyboardType only chooses the keyboard shown
 * and does not filter the input.
 */
@Composable
fun FormTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FormDropdownField(
    label: String,
    value: String,
    options: List<String>,
    onValueChange: (String) -> Unit,
) {
    // The open state uses plain remember, so it is lost on a configuration change, unlike the
    // dialog flags below.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
    ) {
        // Read-only with an empty onValueChange, so only the menu can change the value; menuAnchor
        // ties the menu's position and the opening click to this field.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // A choice reports the option and closes the menu; the shown value changes only when
            // the caller passes the new one back.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        onValueChange(option)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * Title and optional subtitle take the free width, and the trailing content sits at the end. The
 * given modifier carries the click or toggle, so the whole row responds.
 */
@Composable
private fun SettingsRow(
    title: String,
    subtitle: String?,
    enabled: Boolean,
    modifier: Modifier,
    trailing: @Composable RowScope.() -> Unit = ComposableSingletonsComponentsKt.emptyRowContent,
) {
    val alpha = if (enabled) 1f else 0.38f
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface.copy(alpha = alpha))
            // A null or empty subtitle is left out, so the row keeps a single line.
            if (!subtitle.isNullOrEmpty()) {
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = alpha))
            }
        }
        trailing()
    }
}

@Composable
fun SettingsSwitchItem(
    title: String,
    subtitle: String? = null,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit,
) {
    // toggleable makes the whole row the switch with Role.Switch semantics; the Switch gets a null
    // callback, so it only shows the state and a tap is handled once.
    SettingsRow(
        title = title,
        subtitle = subtitle,
        enabled = enabled,
        modifier = Modifier.toggleable(value = checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange),
    ) {
        Switch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}

@Composable
fun SettingsMenuItem(title: String, onClick: () -> Unit) {
    SettingsRow(title = title, subtitle = null, enabled = true, modifier = Modifier.clickable(onClick = onClick))
}

/** Shows the label of the selected value; a click offers the options in a dialog. */
@Composable
fun SettingsListItem(
    title: String,
    options: List<String>,
    values: List<String>,
    selectedValue: String,
    enabled: Boolean = true,
    onSelect: (String) -> Unit,
) {
    // rememberSaveable keeps an open dialog open across configuration changes.
    var showDialog by rememberSaveable { mutableStateOf(false) }
    // Shows the label at the same index as the selected value, and a value not found in values
    // shows as itself. For example, values ["0","1"] with options ["System","Light"] and "1"
    // selected shows "Light".
    SettingsRow(
        title = title,
        subtitle = options.getOrNull(values.indexOf(selectedValue)) ?: selectedValue,
        enabled = enabled,
        modifier = Modifier.clickable(enabled = enabled) { showDialog = true },
    )
    if (showDialog) {
        // An unknown value gives index -1, so no radio button is marked. The chosen index is
        // mapped back through values, so values must line up with options.
        ChoiceDialog(
            title = title,
            options = options,
            selectedIndex = values.indexOf(selectedValue),
            onChoose = {
                showDialog = false
                onSelect(values[it])
            },
            onDismiss = { showDialog = false },
        )
    }
}

/** Shows the value; a click edits it in a dialog, and the value is handed on when confirmed. */
@Composable
fun SettingsEditItem(
    title: String,
    value: String,
    enabled: Boolean = true,
    isNumeric: Boolean = false,
    isPassword: Boolean = false,
    onValueChange: (String) -> Unit,
) {
    var showDialog by rememberSaveable { mutableStateOf(false) }
    // A password shows one bullet per character, which reveals its length but not its text.
    SettingsRow(
        title = title,
        subtitle = if (isPassword) "•".repeat(value.length) else value,
        enabled = enabled,
        modifier = Modifier.clickable(enabled = enabled) { showDialog = true },
    )
    if (showDialog) {
        // isPassword also masks the text inside the dialog, while isNumeric only changes the
        // keyboard.
        InputDialog(
            title = title,
            field = InputField(label = title, value = value, visualTransformation = passwordTransformation(isPassword)),
            keyboardType = if (isNumeric) KeyboardType.Number else KeyboardType.Text,
            onConfirm = {
                showDialog = false
                onValueChange(it)
            },
            onDismiss = { showDialog = false },
        )
    }
}

/**
 * Stateless: the caller keeps isExpanded and receives its opposite on a click anywhere in the row;
 * the arrow points up while expanded.
 */
@Composable
fun CollapsiblePreferenceGroupHeader(
    title: String,
    isExpanded: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onToggle(!isExpanded) }.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
        Icon(if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown, contentDescription = null)
    }
}
