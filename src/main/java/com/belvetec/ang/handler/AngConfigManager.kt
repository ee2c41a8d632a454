/*
 * Builds the one-line address text shown for a profile.
 */
package com.belvetec.ang.handler

import com.belvetec.ang.dto.entities.ProfileItem

object AngConfigManager {
    /** "address:port" shown under a server's name; an IPv6 address is put in brackets. */
    fun generateDescription(profile: ProfileItem): String {
        val server = profile.server.orEmpty()
        if (server.isBlank()) return ""
        // Any colon is treated as IPv6: "::1" with port "443" gives "[::1]:443", and a blank port
        // leaves only the host.
        val host = if (server.contains(':')) "[$server]" else server
        return if (profile.serverPort.isNullOrBlank()) host else "$host:${profile.serverPort}"
    }
}
