/*
 * Gives -1 for a blank host or non-positive port; otherwise SpeedtestManager's connect time.
 */
package pro.dalnonix.vpn.ui.velora

import com.belvetec.ang.handler.SpeedtestManager

fun reachTime(host: String, port: Int): Long {
    if (host.isBlank() || port <= 0) return -1L
    return SpeedtestManager.socketConnectTime(host, port, 4000)
}
