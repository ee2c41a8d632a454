/*
 * Suspend wrapper that passes u to fetchVerify and returns its result.
 */
package pro.dalnonix.vpn.ui.velora

suspend fun verifyUrlAsync(u: String) = fetchVerify(u)
