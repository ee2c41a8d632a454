/*
 * Same as checkUpdateInfo: returns fetchUpdate's result, null included, unchanged.
 */
package pro.dalnonix.vpn.ui.velora

fun loadUpdateInfo(): Upd? = fetchUpdate()
