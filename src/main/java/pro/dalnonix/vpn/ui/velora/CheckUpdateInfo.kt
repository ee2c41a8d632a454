/*
 * Passes fetchUpdate's result through unchanged, including a null result.
 */
package pro.dalnonix.vpn.ui.velora

fun checkUpdateInfo(): Upd? = fetchUpdate()
