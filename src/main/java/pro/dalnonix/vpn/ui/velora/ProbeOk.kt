/*
 * Calls httpProbe with the probeUrl() result and "get", and returns its result.
 */
package pro.dalnonix.vpn.ui.velora

suspend fun probeOk() = httpProbe(probeUrl(), "get")
