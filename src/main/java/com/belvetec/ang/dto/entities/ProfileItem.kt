/*
 * Describes one server. Only configType must be given; every other field defaults to empty or
 * null, so one class covers every EConfigType and fields a type does not use stay null. The first
 * block holds grouping, name and address, and the later blocks hold credentials, transport, TLS
 * and key settings. MmkvManager stores each profile as Gson JSON under a guid and reads it back
 * with JsonUtil.
 */
package com.belvetec.ang.dto.entities

import com.belvetec.ang.enums.EConfigType

/**
 * server and serverPort are plain strings, so the port is kept exactly as given; AngConfigManager
 * joins them only for display.
 */
data class ProfileItem(
    val configType: EConfigType,
    var subscriptionId: String = "",
    var remarks: String = "",
    var server: String? = null,
    var serverPort: String? = null,
    var description: String? = null,

    val password: String? = null,
    val method: String? = null,
    val flow: String? = null,
    val username: String? = null,

    val network: String? = null,
    val headerType: String? = null,
    val host: String? = null,
    val path: String? = null,
    val seed: String? = null,
    val kcpMtu: Int? = null,
    val kcpTti: Int? = null,
    val quicSecurity: String? = null,
    val quicKey: String? = null,
    val mode: String? = null,
    val serviceName: String? = null,
    val authority: String? = null,
    val xhttpMode: String? = null,
    val xhttpExtra: String? = null,
    val extra: String? = null,
    val transportOption: String? = null,

    val security: String? = null,
    val sni: String? = null,
    val alpn: String? = null,
    val fingerPrint: String? = null,
    val insecure: Boolean? = null,
    val echConfigList: String? = null,
    val echForceQuery: String? = null,
    val pinnedCA256: String? = null,

    val publicKey: String? = null,
    val shortId: String? = null,
    val spiderX: String? = null,
    val mldsa65Verify: String? = null,

    val secretKey: String? = null,
    val preSharedKey: String? = null,
    val localAddress: String? = null,
    val reserved: String? = null,
    val mtu: Int? = null,

    val obfsPassword: String? = null,
    val portHopping: String? = null,
    val portHoppingInterval: String? = null,
    val bandwidthDown: String? = null,
    val bandwidthUp: String? = null,
) {
    companion object {
        /**
         * Gives a profile with only the type set; CustomFmt.parse starts from this and then fills
         * in remarks, server and serverPort.
         */
        fun create(configType: EConfigType): ProfileItem = ProfileItem(configType = configType)
    }
}
