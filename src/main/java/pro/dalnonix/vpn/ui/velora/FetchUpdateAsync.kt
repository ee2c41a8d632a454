/*
 * Wraps fetchUpdate in a suspend function and returns its result unchanged.
 */
package pro.dalnonix.vpn.ui.velora

suspend fun fetchUpdateAsync() = fetchUpdate()
