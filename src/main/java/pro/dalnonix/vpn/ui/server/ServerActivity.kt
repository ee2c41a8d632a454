package pro.dalnonix.vpn.ui.server

import androidx.compose.runtime.MutableState
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.enums.NetworkType
import com.belvetec.ang.extension.nullIfBlank

// Copies the editor's current field values into the profile. Fields that belong to
// another protocol are cleared so they don't leak into the saved item.
private fun buildProfileItem(

    // Protocol switches
    isVmess: Boolean,
    isShadowsocks: Boolean,
    isVless: Boolean,
    hasUsername: Boolean,
    isWireguard: Boolean,
    isHysteria2: Boolean,
    profile: ProfileItem,
    // Basic fields
    name: MutableState<String>,
    address: MutableState<String>,
    port: MutableState<String>,
    password: MutableState<String>,
    method: MutableState<String>,
    // VLESS
    vlessEncryption: MutableState<String>,
    flow: MutableState<String>,
    username: MutableState<String>,
    // WireGuard
    wgSecretKey: MutableState<String>,
    wgPublicKey: MutableState<String>,
    security: MutableState<String>,
    realityPublicKey: MutableState<String>,
    wgPreSharedKey: MutableState<String>,
    wgReserved: MutableState<String>,
    wgLocalAddress: MutableState<String>,
    wgMtu: MutableState<String>,
    // Hysteria2
    obfsPassword: MutableState<String>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
    // Transport
    network: MutableState<String>,
    headerType: MutableState<String>,
    requestHost: MutableState<String>,
    path: MutableState<String>,
    seed: MutableState<String>,
    quicSecurity: MutableState<String>,
    quicKey: MutableState<String>,
    mode: MutableState<String>,
    serviceName: MutableState<String>,
    authority: MutableState<String>,
    xhttpMode: MutableState<String>,
    xhttpExtra: MutableState<String>,
    extra: MutableState<String>,
    kcpMtu: MutableState<String>,
    kcpTti: MutableState<String>,
    transportOption: MutableState<String>,
    // Security / TLS
    serverName: MutableState<String>,
    allowInsecure: MutableState<Boolean>,
    fingerPrint: MutableState<String>,
    alpn: MutableState<String>,
    // REALITY
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    // ECH / pinning
    echConfigList: MutableState<String>,
    echForceQuery: MutableState<String>,
    pinnedCA256: MutableState<String>
): ProfileItem {
    // VLESS stores its encryption in the same method field that VMess and Shadowsocks use for
    // their cipher. Every other protocol saves null. If flags overlap, the VMess/Shadowsocks
    // branch wins.
    val resolvedMethod =
        if (isVmess || isShadowsocks) {
            method.value
        } else if (isVless) {
            vlessEncryption.value
        } else {
            null
        }

    // WireGuard keeps its own public key; otherwise only REALITY uses one
    val resolvedPublicKey =
        if (isWireguard) {
            // WireGuard is checked before the security value, so a WireGuard profile whose
            // security is "reality" still saves the WireGuard key.
            wgPublicKey.value
        } else if (security.value == "reality") {
            // The match is exact, so "REALITY" or a value with spaces saves no public key.
            realityPublicKey.value
        } else {
            null
        }

    // Only sent for WS and XHTTP transports
    val resolvedTransportOption =
        if (listOf(NetworkType.WS.type, NetworkType.XHTTP.type).contains(network.value)) {
            // Blank input is saved as null. A value typed while another network was selected is
            // dropped rather than kept.
            transportOption.value.nullIfBlank()
        } else {
            null
        }

    // copy keeps every field not listed here from the original profile. Numeric text that doesn't
    // parse, such as an empty MTU or "1350a", is saved as null instead of failing, while "1350"
    // becomes 1350. Transport and TLS strings are copied as typed, even when empty.
    return profile.copy(
        remarks = name.value,
        server = address.value,
        serverPort = port.value,
        password = password.value,
        method = resolvedMethod,
        flow = if (isVless) flow.value else null,
        username = if (hasUsername) username.value else null,
        network = network.value,
        headerType = headerType.value,
        host = requestHost.value,
        path = path.value,
        seed = seed.value,
        kcpMtu = kcpMtu.value.toIntOrNull(),
        kcpTti = kcpTti.value.toIntOrNull(),
        quicSecurity = quicSecurity.value,
        quicKey = quicKey.value,
        mode = mode.value,
        serviceName = serviceName.value,
        authority = authority.value,
        xhttpMode = xhttpMode.value,
        xhttpExtra = xhttpExtra.value.nullIfBlank(),
        extra = extra.value.nullIfBlank(),
        security = security.value,
        sni = serverName.value,
        alpn = alpn.value,
        fingerPrint = fingerPrint.value,
        insecure = allowInsecure.value,
        echConfigList = echConfigList.value,
        echForceQuery = echForceQuery.value,
        pinnedCA256 = pinnedCA256.value,
        publicKey = resolvedPublicKey,
        shortId = shortId.value,
        spiderX = spiderX.value,
        mldsa65Verify = mldsa65Verify.value,
        secretKey = if (isWireguard) wgSecretKey.value else null,
        preSharedKey = if (isWireguard) wgPreSharedKey.value else null,
        localAddress = if (isWireguard) wgLocalAddress.value else null,
        reserved = if (isWireguard) wgReserved.value else null,
        mtu = if (isWireguard) wgMtu.value.toIntOrNull() else null,
        obfsPassword = if (isHysteria2) obfsPassword.value else null,
        portHopping = if (isHysteria2) portHopping.value else null,
        portHoppingInterval = if (isHysteria2) portHoppingInterval.value else null,
        bandwidthDown = if (isHysteria2) bandwidthDown.value else null,
        bandwidthUp = if (isHysteria2) bandwidthUp.value else null,
        transportOption = resolvedTransportOption
    )
}
