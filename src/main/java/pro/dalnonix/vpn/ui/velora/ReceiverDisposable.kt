/*
 * Compose disposal handle that unregisters the speed receiver from its context when the effect is
 * disposed.
 */
package pro.dalnonix.vpn.ui.velora

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class ReceiverDisposable(
    private val scope: DisposableEffectScope,
    private val ctxSpeed: Context,
    private val receiver: VeloraSpeedReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        // runCatching absorbs the exception Android throws when the receiver is not currently
        // registered.
        runCatching {
            ctxSpeed.unregisterReceiver(receiver)
        }
    }
}
