/*
 * Returns a suspend block that passes code's value to loginState, reading it when the block runs
 * rather than when it is built.
 */
package pro.dalnonix.vpn.ui.velora

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal fun codeScreenLogin(code: MutableState<String>): suspend CoroutineScope.() -> Pair<String, String> =
    { loginState(code.value) }
