/*
 * Dialogs built on AlertDialog: a one-field text input, a single-choice list, a message and a
 * delete confirmation. None of them closes itself; each reports through callbacks, and the caller
 * decides whether to keep showing it, as the settings items do by clearing their flag. Button
 * labels come from the app's string resources.
 */
package pro.dalnonix.vpn.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.belvetec.ang.R

/**
 * Masks the field with bullets for passwords and leaves other text as typed.
 */
internal fun passwordTransformation(isPassword: Boolean): VisualTransformation =
    if (isPassword) PasswordVisualTransformation() else VisualTransformation.None

/** Edits one field; the text is handed on only when confirmed. */
@Composable
fun InputDialog(
    title: String,
    field: InputField,
    keyboardType: KeyboardType = KeyboardType.Text,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts from field.value and is saved across rotation. A new field.value is not picked up
    // while the dialog stays open, and the typed text stays local until OK is pressed.
    var text by rememberSaveable { mutableStateOf(field.value) }
    // Tapping outside or pressing back calls onDismiss, which discards the edit.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = { Text(field.label) },
                singleLine = field.singleLine,
                visualTransformation = field.visualTransformation,
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = { TextButton(onClick = { onConfirm(text) }) { Text(stringResource(R.string.action_ok)) } },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsDialogKt.cancelButtonText) },
    )
}

@Composable
fun ChoiceDialog(
    title: String,
    options: List<String>,
    selectedIndex: Int,
    onChoose: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Choosing a row reports its index at once, with no confirm step; an out-of-range
    // selectedIndex such as -1 marks no row.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                options.forEachIndexed { index, option ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onChoose(index) }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null, so only the row's clickable handles the tap.
                        RadioButton(selected = index == selectedIndex, onClick = null)
                        Text(option, modifier = Modifier.padding(start = 12.dp))
                    }
                }
            }
        },
        confirmButton = ComposableSingletonsDialogKt.emptyContent,
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsDialogKt.cancelButtonText) },
    )
}

@Composable
fun MessageDialog(title: String, message: String, onDismiss: () -> Unit) {
    // The single button and a tap outside both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsDialogKt.closeButtonText) },
    )
}

/** Asks before something is deleted. */
@Composable
fun ConfirmDeleteDialog(title: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Only the OK button calls onConfirm; Cancel and taps outside call onDismiss, so nothing is
    // deleted without that press.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = ComposableSingletonsDialogKt.deleteIcon,
        title = { Text(title) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.action_ok)) } },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsDialogKt.cancelButtonText) },
    )
}
