/*
 * Pairs a server's storage guid with its decoded profile, as MmkvManager.decodeServers returns
 * them.
 */
package com.belvetec.ang.dto.entities

data class ServersCache(
    val guid: String,
    val profile: ProfileItem,
)
