package pro.dalnonix.vpn.ui.server

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.belvetec.ang.R
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.enums.EConfigType
import com.belvetec.ang.enums.NetworkType
import kotlinx.coroutines.CoroutineScope
import pro.dalnonix.vpn.ui.compose.FormTextField
import pro.dalnonix.vpn.ui.compose.SettingsSwitchItem

// Adds the server field rows to the lazy column, choosing which rows appear from the
// connection type and the network settings.
private fun serverFormItems(
    type: EConfigType,
    showSocks: Boolean,
    showTrojan: Boolean,
    showWireGuard: Boolean,
    showHysteria: Boolean,
    showVlessIds: Boolean,
    showSecurityOnly: Boolean,
    showRealityFields: Boolean,
    tcpOptions: List<String>,
    kcpOptions: List<String>,
    grpcOptions: List<String>,
    xhttpOptions: List<String>,
    remarks: MutableState<String>,
    address: MutableState<String>,
    port: MutableState<String>,
    id: MutableState<String>,
    encryption: MutableState<String>,
    encryptionOptions: List<String>,
    flow: MutableState<String>,
    securityMethod: MutableState<String>,
    headerTypes: List<String>,
    headerType: MutableState<String>,
    altHeaderTypes: List<String>,
    secretKey: MutableState<String>,
    publicKey: MutableState<String>,
    presharedKey: MutableState<String>,
    reserved: MutableState<String>,
    localAddress: MutableState<String>,
    localMtu: MutableState<String>,
    obfsPassword: MutableState<String>,
    portHop: MutableState<String>,
    portHopInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
    networkTypes: List<String>,
    network: MutableState<String>,
    networkOption: MutableState<String>,
    host: MutableState<String>,
    path: MutableState<String>,
    xhttpExtra: MutableState<String>,
    kcpMtu: MutableState<String>,
    kcpTti: MutableState<String>,
    finalMask: MutableState<String>,
    extraOptions: List<String>,
    extraHeader: MutableState<String>,
    securityOptions: List<String>,
    security: MutableState<String>,
    sni: MutableState<String>,
    alpnOptions: List<String>,
    alpn: MutableState<String>,
    allowInsecure: MutableState<Boolean>,
    fingerprintOptions: List<String>,
    fingerprint: MutableState<String>,
    echConfigList: MutableState<String>,
    verifyPeerCertByName: MutableState<String>,
    pinnedCa256: MutableState<String>,
    context: Context,
    realityPublicKey: MutableState<String>,
    realityServerName: MutableState<String>,
    realityTarget: MutableState<String>,
    realityFingerprint: MutableState<String>,
    realityServerNames: MutableState<String>,
    realityShortIdList: MutableState<String>,
    realitySpiderX: MutableState<String>,
    realityPrivateKey: MutableState<String>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    item: ProfileItem,
    scope: CoroutineScope,
    testState: MutableState<String>,
    lazyColumn: LazyListScope,
) {
    // stringResource is composable, so every label is read inside an item block rather than while
    // the rows are being listed.
    lazyColumn.item {
        FormTextField(stringResource(R.string.server_lab_remarks), remarks.value, {
            remarks.value = it
        })
    }
    lazyColumn.item {
        FormTextField(stringResource(R.string.server_lab_address), address.value, {
            address.value = it
        })
    }
    // HYSTERIA2 gets no port row. The port state keeps whatever it already holds, but it cannot be
    // edited from this form.
    if (type != EConfigType.HYSTERIA2) {
        lazyColumn.item {
            FormTextField(stringResource(R.string.server_lab_port), port.value, {
                // The number keyboard is only a hint. Port stays a String here and nothing in this
                // function parses or range-checks it.
                port.value = it
            }, keyboardType = KeyboardType.Number)
        }
    }
    // When none of the SOCKS, Trojan, WireGuard or Hysteria flags is set, the id rows depend on
    // showVlessIds or showSecurityOnly. If neither is set, no id row appears at all.
    if (!showSocks && !showTrojan && !showWireGuard && !showHysteria) {
        if (showVlessIds) {
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_id), id.value, { id.value = it }) }
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_encryption), encryption.value, { encryption.value = it }) }
            lazyColumn.item { DropdownField(stringResource(R.string.server_lab_flow), flow, encryptionOptions) }
        } else if (showSecurityOnly) {
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_security4), securityMethod.value, { securityMethod.value = it }) }
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_id4), id.value, { id.value = it }) }
        }
    } else {
        // A single shared id row covers these four types. Trojan, WireGuard and Hysteria use the
        // server_lab_id3 label, and SOCKS alone falls back to server_lab_id.
        lazyColumn.item {
            FormTextField(
                if (showTrojan || showWireGuard || showHysteria) stringResource(R.string.server_lab_id3) else stringResource(R.string.server_lab_id),
                id.value,
                { id.value = it },
            )
        }
    }
    if (showSocks) {
        lazyColumn.item { DropdownField(stringResource(R.string.server_lab_header_type), headerType, headerTypes) }
    }
    if (showWireGuard) {
        lazyColumn.item { DropdownField(stringResource(R.string.server_lab_reserved), headerType, altHeaderTypes) }
    }
    // This whole key, reserved, local address and MTU block depends only on showRealityFields. It
    // does not depend on the type or the security value.
    if (showRealityFields) {
        lazyColumn.item {
            FormTextField(stringResource(R.string.server_lab_secret_key), secretKey.value, { secretKey.value = it })
        }
        lazyColumn.item {
            FormTextField(stringResource(R.string.server_lab_public_key), publicKey.value, { publicKey.value = it })
        }
        lazyColumn.item {
            FormTextField(stringResource(R.string.server_lab_preshared_key), presharedKey.value, { presharedKey.value = it })
        }
        lazyColumn.item {
            FormTextField(stringResource(R.string.server_lab_reserved), reserved.value, { reserved.value = it })
        }
        lazyColumn.item {
            FormTextField(stringResource(R.string.server_lab_local_address), localAddress.value, { localAddress.value = it })
        }
        lazyColumn.item {
            FormTextField(stringResource(R.string.server_lab_local_mtu), localMtu.value, { localMtu.value = it }, keyboardType = KeyboardType.Number)
        }
    }
    if (showHysteria) {
        lazyColumn.item { FormTextField(stringResource(R.string.server_obfs_password), obfsPassword.value, { obfsPassword.value = it }) }
        lazyColumn.item { FormTextField(stringResource(R.string.server_lab_port_hop), portHop.value, { portHop.value = it }) }
        lazyColumn.item { FormTextField(stringResource(R.string.server_lab_port_hop_interval), portHopInterval.value, { portHopInterval.value = it }) }
        lazyColumn.item {
            FormTextField(stringResource(R.string.server_lab_bandwidth_down), bandwidthDown.value, {
                bandwidthDown.value = it
            })
        }
        lazyColumn.item {
            FormTextField(stringResource(R.string.server_lab_bandwidth_up), bandwidthUp.value, {
                bandwidthUp.value = it
            })
        }
    }
    lazyColumn.item { DropdownField(stringResource(R.string.server_lab_transport), network, networkTypes) }
    
    // An unknown transport maps to a one-entry list. The size check below then hides the option
    // dropdown, and the same happens to any known transport whose list has one entry.
    // networkOption is not reset when the transport changes.
    val options = when (network.value) {
        NetworkType.TCP.type -> tcpOptions
        NetworkType.KCP.type -> kcpOptions
        NetworkType.GRPC.type -> grpcOptions
        NetworkType.XHTTP.type -> xhttpOptions
        else -> listOf("---")
    }
    if (options.size > 1) {
        lazyColumn.item { DropdownField(stringResource(R.string.server_lab_network_option), networkOption, options) }
    }
    
    lazyColumn.item { 
        // Every transport edits the same host state, and only the label changes. WS, HTTPUPGRADE,
        // XHTTP and GRPC say host, and the rest say SNI.
        val label = when (network.value) {
            NetworkType.WS.type, NetworkType.HTTPUPGRADE.type -> stringResource(R.string.server_lab_host)
            NetworkType.XHTTP.type, NetworkType.GRPC.type -> stringResource(R.string.server_lab_host)
            else -> stringResource(R.string.server_lab_sni)
        }
        FormTextField(label, host.value, { host.value = it })
    }
    
    lazyColumn.item { 
        // GRPC reuses the path state for its service name. Transports outside these four get the
        // server_lab_path2 label.
        val label = when (network.value) {
            NetworkType.WS.type, NetworkType.HTTPUPGRADE.type, NetworkType.XHTTP.type -> stringResource(R.string.server_lab_path)
            NetworkType.GRPC.type -> stringResource(R.string.server_lab_service_name)
            else -> stringResource(R.string.server_lab_path2)
        }
        FormTextField(label, path.value, { path.value = it })
    }
    
    // The xhttpExtra and KCP values stay in their states when another transport is picked; only
    // the rows disappear.
    if (network.value == NetworkType.XHTTP.type) {
        lazyColumn.item {
            FormTextField(stringResource(R.string.server_lab_xhttp_extra), xhttpExtra.value, { xhttpExtra.value = it })
        }
    }

    if (network.value == NetworkType.KCP.type) {
        lazyColumn.item { FormTextField(stringResource(R.string.server_lab_kcp_mtu), kcpMtu.value, { kcpMtu.value = it }, keyboardType = KeyboardType.Number) }
        lazyColumn.item { FormTextField(stringResource(R.string.server_lab_kcp_tti), kcpTti.value, { kcpTti.value = it }, keyboardType = KeyboardType.Number) }
    }

    // Final mask is shown for every transport and type.
    lazyColumn.item {
        FormTextField(stringResource(R.string.server_lab_final_mask), finalMask.value, { finalMask.value = it })
    }

    // The extra header dropdown appears only for WS and XHTTP.
    if (network.value == NetworkType.WS.type || network.value == NetworkType.XHTTP.type) {
        lazyColumn.item { DropdownField(stringResource(R.string.server_lab_extra), extraHeader, extraOptions) }
    }
    lazyColumn.item { DropdownField(stringResource(R.string.server_lab_security), security, securityOptions) }

    // A blank security value hides all TLS and REALITY rows. Any non-blank value, including one
    // that is neither "tls" nor "reality", still shows SNI and ALPN.
    if (security.value.isNotBlank()) {
        lazyColumn.item { FormTextField(stringResource(R.string.server_lab_sni), sni.value, { sni.value = it }) }
        lazyColumn.item { DropdownField(stringResource(R.string.server_lab_alpn), alpn, alpnOptions) }
        // The security values are matched as exact lowercase strings, so a value with any other
        // spelling or case gets only SNI and ALPN.
        if (security.value == "tls") {
            lazyColumn.item {
                SettingsSwitchItem(
                    title = stringResource(R.string.server_lab_allow_insecure),
                    checked = allowInsecure.value,
                    onCheckedChange = { allowInsecure.value = it }
                )
            }
            lazyColumn.item { DropdownField(stringResource(R.string.server_lab_fingerprint), fingerprint, fingerprintOptions) }
            lazyColumn.item {
                FormTextField(stringResource(R.string.server_lab_ech_config_list), echConfigList.value, { echConfigList.value = it })
            }
            lazyColumn.item {
                FormTextField(stringResource(R.string.server_lab_verify_peer_cert_by_name), verifyPeerCertByName.value, { verifyPeerCertByName.value = it })
            }
            lazyColumn.item {
                FormTextField(stringResource(R.string.server_lab_pinned_ca256), pinnedCa256.value, { pinnedCa256.value = it })
            }
            lazyColumn.item {
                // This row appears only under "tls", after the certificate fields. It receives the
                // live states, so it sees the current unsaved edits.
                sharokItem(address, context, type, port, remarks, id, showSocks, showWireGuard, headerType, showVlessIds, encryption, flow, showSecurityOnly, securityMethod, showRealityFields, secretKey, publicKey, security, realityPublicKey, presharedKey, reserved, localAddress, localMtu, showHysteria, obfsPassword, portHop, portHopInterval, bandwidthDown, bandwidthUp, network, networkOption, host, path, realityServerName, realityTarget, realityFingerprint, realityServerNames, realityShortIdList, realitySpiderX, realityPrivateKey, xhttpExtra, finalMask, kcpMtu, kcpTti, extraHeader, sni, allowInsecure, alpn, fingerprint, shortId, spiderX, mldsa65Verify, echConfigList, verifyPeerCertByName, pinnedCa256, item, scope, testState)
            }
        } else if (security.value == "reality") {
            // REALITY keeps its public key in realityPublicKey, apart from the publicKey state
            // used by the block above.
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_public_key), realityPublicKey.value, { realityPublicKey.value = it }) }
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_short_id), shortId.value, { shortId.value = it }) }
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_spider_x), spiderX.value, { spiderX.value = it }) }
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_mldsa65_verify), mldsa65Verify.value, { mldsa65Verify.value = it }) }
        }
    }

}
