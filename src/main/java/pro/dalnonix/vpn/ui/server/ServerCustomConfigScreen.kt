/*
 * Editor form for a CUSTOM profile: a remarks field and a monospace field for the whole JSON
 * configuration, under a top bar with save and, when allowed, delete. The typed text lives here in
 * saveable state. The caller supplies the starting values and does the saving and deleting through
 * onSave and onDelete, whose Boolean results this screen does not read.
 */
package pro.dalnonix.vpn.ui.server

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.belvetec.ang.R
import pro.dalnonix.vpn.ui.compose.AppTopBar
import pro.dalnonix.vpn.ui.compose.FormTextField

/** Remarks and the whole JSON configuration of a CUSTOM profile. */
@Composable
fun ServerCustomConfigScreen(
    editGuid: String,
    isRunning: Boolean,
    initialRemarks: String,
    initialContent: String,
    onClose: () -> Unit,
    onSave: (String, String) -> Boolean,
    onDelete: () -> Boolean,
) {
    // The initial values seed the state only on first composition. Afterwards rememberSaveable
    // restores the typed text, for example after rotation, and later changes to the parameters are
    // not picked up.
    var remarks by rememberSaveable { mutableStateOf(initialRemarks) }
    var content by rememberSaveable { mutableStateOf(initialContent) }
    Scaffold(
        topBar = {
            AppTopBar(
                title = stringResource(R.string.title_server),
                onBackClick = onClose,
                actions = {
                    // A running profile cannot be deleted, and a new one has nothing to delete.
                    if (editGuid.isNotEmpty() && !isRunning) {
                        IconButton(onClick = { onDelete() }, content = ComposableSingletonsServerCustomConfigActivity.deleteIcon)
                    }
                    IconButton(onClick = { onSave(remarks, content) }, content = ComposableSingletonsServerCustomConfigActivity.saveIcon)
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Remarks use the shared form field, while the JSON gets a plain outlined field so it
            // can take a monospace style.
            FormTextField(stringResource(R.string.server_lab_remarks), remarks, { remarks = it })
            // weight(1f) makes the JSON field fill all the height left below the remarks.
            OutlinedTextField(
                value = content,
                onValueChange = { content = it },
                textStyle = TextStyle(fontFamily = FontFamily.Monospace),
                label = { Text("JSON") },
                modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
    }
}
