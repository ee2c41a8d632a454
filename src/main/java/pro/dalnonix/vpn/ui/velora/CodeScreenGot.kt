/*
 * Holds a suspend block that runs loginNew and returns its pair.
 */
package pro.dalnonix.vpn.ui.velora

import kotlinx.coroutines.CoroutineScope

internal val codeScreenGot: suspend CoroutineScope.() -> Pair<String, Int> = { loginNew() }
