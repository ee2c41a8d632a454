/*
 * Stores each received value divided by one million, dropping the remainder: 2_999_999 becomes 2.
 */
package pro.dalnonix.vpn.ui.velora

import androidx.compose.runtime.MutableState

class GlobeFrameMillis(private val frame: MutableState<Long>) : (Long) -> Unit { override fun invoke(value: Long) { frame.value = value / 1_000_000L } }
