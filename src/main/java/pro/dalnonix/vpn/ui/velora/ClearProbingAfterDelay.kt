/*
 * Waits thirty seconds, then ends a probe still running by resetting both states.
 */
package pro.dalnonix.vpn.ui.velora

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

suspend fun clearProbingAfterDelay(probing: MutableState<Boolean>, probeLeft: MutableState<String>) {
    delay(30_000)
    // A probe that already ended during the wait is left alone.
    if (probing.value) {
        probing.value = false
        probeLeft.value = ""
    }
}
