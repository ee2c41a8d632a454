/*
 * Pairs the server's guid with what measure returns for it under "tcp".
 */
package pro.dalnonix.vpn.ui.velora

import com.belvetec.ang.dto.entities.ServersCache

suspend fun probeTcp(srv: ServersCache): Pair<String, Long> =
    srv.guid to measure(srv, "tcp")
