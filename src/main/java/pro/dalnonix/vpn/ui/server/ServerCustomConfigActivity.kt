/*
 * Lets the user create or edit a custom-type server profile whose raw text is stored alongside its
 * parsed profile. onCreate loads the remarks and raw content for the guid from MmkvManager before
 * the Compose screen reads them. The screen sends save and delete actions back through callbacks.
 * Saving parses the content, fills in the server fields, stores the profile and then the raw text,
 * and finishes through ProfileEditorResult.
 */
package pro.dalnonix.vpn.ui.server

import android.os.Bundle
import androidx.compose.runtime.Composable
import com.belvetec.ang.R
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.enums.EConfigType
import com.belvetec.ang.extension.toast
import com.belvetec.ang.extension.toastSuccess
import com.belvetec.ang.fmt.CustomFmt
import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.util.LogUtil
import pro.dalnonix.vpn.ui.base.BaseComponentActivity

class ServerCustomConfigActivity : BaseComponentActivity() {

    /**
     * A missing "guid" extra becomes an empty string, and deleteServer refuses to act on an empty
     * guid.
     */
    private val editGuid: String by lazy { intent.getStringExtra("guid").orEmpty() }
    /**
     * True only when the caller reports a running connection and this guid is the selected server;
     * the value is passed on when finishing after a save.
     */
    private val isRunning: Boolean by lazy {
        intent.getBooleanExtra("isRunning", false) &&
            editGuid.isNotEmpty() &&
            editGuid == MmkvManager.selectServer
    }

    private var initialRemarks: String = ""
    private var initialContent: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val config = MmkvManager.decodeServerConfig(editGuid)
        initialRemarks = config?.remarks.orEmpty()
        initialContent = MmkvManager.decodeServerRaw(editGuid).orEmpty()
    }

    @Composable
    override fun ScreenContent() {
        ServerCustomConfigScreen(
            editGuid = editGuid,
            isRunning = isRunning,
            initialRemarks = initialRemarks,
            initialContent = initialContent,
            onClose = { finish() },
            onSave = { remarks, content -> saveServer(remarks, content) },
            onDelete = { deleteServer() },
        )
    }

    private fun saveServer(remarks: String, content: String): Boolean {
        if (remarks.isBlank()) {
            toast(R.string.server_lab_remarks)
            return false
        }

        // Any exception from CustomFmt.parse stops the save with a toast, and nothing is stored.
        val parsed = try {
            CustomFmt.parse(content)
        } catch (error: Exception) {
            LogUtil.e("pro.dalnonix.vpn", "Failed to parse custom configuration", error)
            // Prefer the underlying cause's message, falling back to the exception's own message
            val detail = error.cause?.message?.takeIf { it.isNotBlank() }
                ?: error.message?.takeIf { it.isNotBlank() }
            val message = if (detail != null) {
                getString(R.string.toast_malformed_json_detail, detail)
            } else {
                getString(R.string.toast_malformed_json)
            }
            toast(message)
            return false
        }

        // Reuses the stored profile when one exists, otherwise starts a new CUSTOM profile.
        val targetConfig = MmkvManager.decodeServerConfig(editGuid) ?: ProfileItem.create(EConfigType.CUSTOM)
        targetConfig.remarks = remarks.ifEmpty { parsed?.remarks.orEmpty() }
        // Server and port come from the parsed content, so a null parse result clears them.
        targetConfig.server = parsed?.server
        targetConfig.serverPort = parsed?.serverPort
        targetConfig.description = AngConfigManager.generateDescription(targetConfig)
        // The raw text is written under the guid returned here, so it stays paired with the stored
        // profile.
        val newGuid = MmkvManager.encodeServerConfig(editGuid, targetConfig)
        MmkvManager.encodeServerRaw(newGuid, content)
        toastSuccess(R.string.toast_success)
        ProfileEditorResult.finishSaved(this, newGuid, isRunning)
        return true
    }

    private fun deleteServer(): Boolean {
        if (editGuid.isEmpty()) {
            return false
        }

        // The currently selected server cannot be deleted from this screen.
        if (editGuid == MmkvManager.selectServer) {
            toast(R.string.toast_action_not_allowed)
            return false
        }

        MmkvManager.removeServer(editGuid)
        ProfileEditorResult.finishDeleted(this, editGuid)
        return true
    }
}
