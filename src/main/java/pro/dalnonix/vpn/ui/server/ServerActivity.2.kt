package pro.dalnonix.vpn.ui.server

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.enums.EConfigType
import kotlinx.coroutines.CoroutineScope
import pro.dalnonix.vpn.ui.compose.AppTopBar
import pro.dalnonix.vpn.ui.compose.verticalScrollbar

// Top bar of the server editor: delete action for an existing, non-running profile and a save action.
@Composable
private fun ServerTopBar(
    type: EConfigType,
    onBack: () -> Unit,
    editGuid: String,
    isRunning: Boolean,
    showDeleteDialog: MutableState<Boolean>,
    onSave: (ProfileItem) -> Unit,
    field1: MutableState<*>,
    field2: MutableState<*>,
    field3: MutableState<*>,
    field4: MutableState<*>,
    option1: Boolean,
    option2: Boolean,
    field5: MutableState<*>,
    option3: Boolean,
    field6: MutableState<*>,
    field7: MutableState<*>,
    option4: Boolean,
    field8: MutableState<*>,
    option5: Boolean,
    field9: MutableState<*>,
    field10: MutableState<*>,
    field11: MutableState<*>,
    field12: MutableState<*>,
    field13: MutableState<*>,
    field14: MutableState<*>,
    field15: MutableState<*>,
    field16: MutableState<*>,
    option6: Boolean,
    field17: MutableState<*>,
    field18: MutableState<*>,
    field19: MutableState<*>,
    field20: MutableState<*>,
    field21: MutableState<*>,
    field22: MutableState<*>,
    field23: MutableState<*>,
    field24: MutableState<*>,
    field25: MutableState<*>,
    field26: MutableState<*>,
    field27: MutableState<*>,
    field28: MutableState<*>,
    field29: MutableState<*>,
    field30: MutableState<*>,
    field31: MutableState<*>,
    field32: MutableState<*>,
    field33: MutableState<*>,
    field34: MutableState<*>,
    field35: MutableState<*>,
    field36: MutableState<*>,
    field37: MutableState<*>,
    field38: MutableState<*>,
    field39: MutableState<*>,
    field40: MutableState<*>,
    field41: MutableState<*>,
    field42: MutableState<*>,
    field43: MutableState<*>,
    field44: MutableState<*>,
    field45: MutableState<*>,
    field46: MutableState<*>,
    field47: MutableState<*>,
    profile: ProfileItem,
) {
    // The save action reads every field's current value when it is tapped, not when it is
    // composed. It passes them positionally to buildProfileItem as options, then profile, then
    // fields, which differs from this function's parameter order. Because all the fields are
    // MutableState<*>, a misplaced argument still compiles and saves a value into the wrong slot.
    // The delete action is shown only for a saved profile that is not running.
    AppTopBar(
        title = type.toString(),
        onBack = onBack,
        actions = {
            // Deleting is only offered for a saved profile that is not currently running
            if (editGuid.isNotEmpty() && !isRunning) {
                // Keyed on the state object, so the same click lambda is reused across
                // recompositions while showDeleteDialog is unchanged.
                val onClickDelete = remember(showDeleteDialog) { {
                    // This only opens the confirmation dialog. Nothing is deleted until the dialog
                    // is confirmed.
                    showDeleteDialog.value = true
                } }
                IconButton(
                    onClick = onClickDelete
                ) {
                    Icon(Icons.Filled.Delete, null)
                }
            }
            IconButton(
                onClick = {
                    onSave(
                        buildProfileItem(
                            option1, option2, option3, option4, option5, option6, profile,
                            field1, field2, field3, field4, field5, field6, field7, field8, field9, field10,
                            field11, field12, field13, field14, field15, field16, field17, field18, field19,
                            field20, field21, field22, field23, field24, field25, field26, field27, field28,
                            field29, field30, field31, field32, field33, field34, field35, field36, field37,
                            field38, field39, field40, field41, field42, field43, field44, field45, field46,
                            field47
                        )
                    )
                }
            ) {
                Icon(Icons.Filled.Check, null)
            }
        }
    )
}

// Scrollable form content of the server editor.
@Composable
private fun ServerContent(
    listState: LazyListState,
    field1: MutableState<*>,
    field2: MutableState<*>,
    type: EConfigType,
    field3: MutableState<*>,
    option1: Boolean,
    option2: Boolean,
    option3: Boolean,
    option4: Boolean,
    field4: MutableState<*>,
    option5: Boolean,
    field5: MutableState<*>,
    field6: MutableState<*>,
    entries1: List<*>,
    option6: Boolean,
    field7: MutableState<*>,
    field8: MutableState<*>,
    entries2: List<*>,
    entries3: List<*>,
    option7: Boolean,
    field9: MutableState<*>,
    field10: MutableState<*>,
    field11: MutableState<*>,
    field12: MutableState<*>,
    field13: MutableState<*>,
    field14: MutableState<*>,
    field15: MutableState<*>,
    field16: MutableState<*>,
    field17: MutableState<*>,
    field18: MutableState<*>,
    field19: MutableState<*>,
    field20: MutableState<*>,
    entries4: List<*>,
    entries5: List<*>,
    entries6: List<*>,
    entries7: List<*>,
    entries8: List<*>,
    field21: MutableState<*>,
    field22: MutableState<*>,
    field23: MutableState<*>,
    field24: MutableState<*>,
    field25: MutableState<*>,
    field26: MutableState<*>,
    field27: MutableState<*>,
    field28: MutableState<*>,
    entries9: List<*>,
    field29: MutableState<*>,
    entries10: List<*>,
    field30: MutableState<*>,
    field31: MutableState<*>,
    entries11: List<*>,
    field32: MutableState<*>,
    field33: MutableState<*>,
    entries12: List<*>,
    field34: MutableState<*>,
    field35: MutableState<*>,
    field36: MutableState<*>,
    field37: MutableState<*>,
    context: Context,
    field38: MutableState<*>,
    field39: MutableState<*>,
    field40: MutableState<*>,
    field41: MutableState<*>,
    field42: MutableState<*>,
    field43: MutableState<*>,
    field44: MutableState<*>,
    field45: MutableState<*>,
    field46: MutableState<*>,
    field47: MutableState<*>,
    field48: MutableState<*>,
    profile: ProfileItem,
    scope: CoroutineScope,
    innerPadding: PaddingValues,
) {
    // padding(innerPadding) followed by consumeWindowInsets(innerPadding) tells imePadding that
    // those insets are already applied, so an open keyboard adds only the remaining gap. Without
    // the consume step the system bar height would be padded twice. The scrollbar is driven by the
    // same listState the column uses.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(innerPadding).consumeWindowInsets(innerPadding).imePadding().verticalScrollbar(listState),
        state = listState,
        contentPadding = PaddingValues(bottom = 36.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // All arguments are positional and most share the types MutableState<*> or List<*>, so the
        // compiler cannot catch a swap. The order here follows serverListContent, not this
        // function's parameter list: entries5 to entries8 come early, context sits before field38,
        // and field37 is passed near the end. `this` is the LazyListScope, so the form items are
        // emitted straight into this column.
        serverListContent(
            type, option1, option2, option3, option4, option5, option6, option7,
            entries5, entries6, entries7, entries8,
            field1, field2, field3, field4, field5, entries1, field6, field7, entries2, field8, entries3,
            field9, field10, field11, field12, field13, field14, field15, field16, field17, field18, field19,
            entries4, field20, field21, field22, field23, field24, field25, field26, field27,
            entries9, field28, entries10, field29, field30, entries11, field31, field32, entries12,
            field33, field34, field35, field36, context,
            field38, field39, field40, field41, field42, field43, field44, field45, field46, field47, field48,
            profile, scope, field37, this
        )
    }
}
