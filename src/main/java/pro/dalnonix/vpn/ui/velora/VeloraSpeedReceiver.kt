/*
 * Handles broadcasts by their integer "key" extra, updating Compose probe states and traffic
 * figures, and persisting the accumulated byte total through MmkvManager.
 */
package pro.dalnonix.vpn.ui.velora

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

import com.belvetec.ang.handler.MmkvManager

class VeloraSpeedReceiver(
    private val down: MutableState<Double>,
    private val up: MutableState<Double>,
    private val usedBytes: MutableState<Long>,
    private val probeLeft: MutableState<String>,
    private val probing: MutableState<Boolean>,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing key reads as 0, which matches no branch, so the intent is ignored.
        when (intent.getIntExtra("key", 0)) {
            // Probe progress text
            73 -> {
                probeLeft.value = intent.getStringExtra("content").orEmpty()
            }
            // Probe finished
            74 -> {
                probing.value = false
                probeLeft.value = ""
            }
            // Traffic stats: "down;up;downBytes;upBytes"
            91 -> {
                val parts = intent.getStringExtra("content").orEmpty().split(";")
                // Messages with fewer than four fields are dropped; unparsable fields count as
                // zero.
                if (parts.size >= 4) {
                    // bytes per second to megabits per second
                    down.value = (parts[0].toDoubleOrNull() ?: 0.0) * 8 / 1e6
                    up.value = (parts[1].toDoubleOrNull() ?: 0.0) * 8 / 1e6
                    // Both byte counts add to the running total, e.g. 100 and 50 add 150.
                    usedBytes.value += (parts[2].toLongOrNull() ?: 0L) + (parts[3].toLongOrNull() ?: 0L)
                    // The total is saved after every traffic message, so it survives the receiver.
                    MmkvManager.encodeSettings("velora_session_bytes", usedBytes.value)
                }
            }
        }
    }
}
