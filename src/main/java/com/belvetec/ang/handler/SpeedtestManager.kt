/*
 * Measures latency by timing a plain TCP socket connect with a timeout.
 */
package com.belvetec.ang.handler

import java.net.InetSocketAddress
import java.net.Socket

object SpeedtestManager {
    /** Milliseconds a TCP connect to host:port takes, or -1 when it fails. */
    fun socketConnectTime(host: String, port: Int, timeout: Int): Long {
        return try {
            // use closes the socket whether connect succeeds or throws; a timeout, an unknown host
            // or a refused connection all return -1.
            Socket().use { socket ->
                val start = System.nanoTime()
                socket.connect(InetSocketAddress(host, port), timeout)
                (System.nanoTime() - start) / 1_000_000
            }
        } catch (_: Exception) {
            -1L
        }
    }
}
