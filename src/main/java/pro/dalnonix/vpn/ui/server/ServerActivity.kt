/*
 * Edits one stored proxy profile, or a new one, in a Compose form, then saves or deletes it.
 * ServerActivity loads the profile from MmkvManager, or creates it from the intent's type, and
 * gives each field its own saveable state object. The top bar, the form rows built by
 * serverFormItems and the in-form save button all share these state objects, so a row edit is
 * exactly what a later save reads. Both save paths rebuild a ProfileItem through buildProfileItem,
 * which copies the loaded profile and clears other protocols' fields, then run saveProfile in the
 * screen's coroutine scope. saveProfile stores the item, shows a toast and finishes through
 * ProfileEditorResult, and deleting goes through a confirmation dialog.
 */
package pro.dalnonix.vpn.ui.server

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.belvetec.ang.R
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.enums.EConfigType
import com.belvetec.ang.enums.NetworkType
import com.belvetec.ang.extension.nullIfBlank
import com.belvetec.ang.extension.toast
import com.belvetec.ang.extension.toastSuccess
import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pro.dalnonix.vpn.ui.base.BaseComponentActivity
import pro.dalnonix.vpn.ui.compose.AppTopBar
import pro.dalnonix.vpn.ui.compose.ConfirmDeleteDialog
import pro.dalnonix.vpn.ui.compose.FormDropdownField
import pro.dalnonix.vpn.ui.compose.FormTextField
import pro.dalnonix.vpn.ui.compose.SettingsSwitchItem
import pro.dalnonix.vpn.ui.compose.verticalScrollbar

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
    // VMess and Shadowsocks store their dropdown choice in method, while VLESS stores its
    // encryption there instead. For example, a VLESS profile whose vlessEncryption is "none" saves
    // method "none", and a Trojan, WireGuard, SOCKS or HTTP profile saves method as null. The
    // callers derive all the flags from one fixed config type, so at most one of these branches
    // applies for a given screen.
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
            // A WireGuard profile takes wgPublicKey whatever security says. ScreenContent split
            // the stored publicKey between wgPublicKey and realityPublicKey using the same
            // WireGuard flag, so this step joins the two back into the single publicKey field.
            wgPublicKey.value
        } else if (security.value == "reality") {
            // The comparison is an exact, case-sensitive match against "reality", the string
            // SECURITIES offers. With security set to "tls" or left empty, a non-WireGuard profile
            // saves publicKey as null even if the REALITY row once held text.
            realityPublicKey.value
        } else {
            null
        }

    // Only sent for WS and XHTTP transports
    val resolvedTransportOption =
        if (listOf(NetworkType.WS.type, NetworkType.XHTTP.type).contains(network.value)) {
            // With network set to the WS or XHTTP type, a chosen "true" is kept and an empty
            // choice goes through nullIfBlank. On any other network the value is dropped to null,
            // even if it was picked while a WS network was selected earlier.
            transportOption.value.nullIfBlank()
        } else {
            null
        }

    // kcpMtu, kcpTti and the WireGuard mtu go through toIntOrNull, so "1350" becomes 1350, while
    // "" or "abc" becomes null instead of throwing. The port is stored as the raw string,
    // including for Hysteria2, whose port row is hidden, so that profile keeps whatever port text
    // it was loaded with.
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

// Top bar of the server editor: delete action for an existing, non-running profile and a save action.
@Composable
private fun ServerTopBar(
    type: EConfigType,
    onBack: () -> Unit,
    editGuid: String,
    isRunning: Boolean,
    showDeleteDialog: MutableState<Boolean>,
    onSave: (ProfileItem) -> Unit,
    remarks: MutableState<String>,
    address: MutableState<String>,
    port: MutableState<String>,
    password: MutableState<String>,
    isVmess: Boolean,
    isShadowsocks: Boolean,
    method: MutableState<String>,
    isVless: Boolean,
    vlessEncryption: MutableState<String>,
    flow: MutableState<String>,
    hasUsername: Boolean,
    username: MutableState<String>,
    isWireguard: Boolean,
    wgSecretKey: MutableState<String>,
    wgPublicKey: MutableState<String>,
    security: MutableState<String>,
    realityPublicKey: MutableState<String>,
    wgPreSharedKey: MutableState<String>,
    wgReserved: MutableState<String>,
    wgLocalAddress: MutableState<String>,
    wgMtu: MutableState<String>,
    isHysteria2: Boolean,
    obfsPassword: MutableState<String>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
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
    serverName: MutableState<String>,
    allowInsecure: MutableState<Boolean>,
    fingerPrint: MutableState<String>,
    alpn: MutableState<String>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    echConfigList: MutableState<String>,
    echForceQuery: MutableState<String>,
    pinnedCA256: MutableState<String>,
    profile: ProfileItem,
) {
    // The save action reads every field's current value when it is tapped, not when it is
    // composed. It passes them positionally to buildProfileItem as the type flags, then profile,
    // then the fields, which differs from this function's parameter order. Because the text fields are all
    // MutableState<String>, a misplaced argument still compiles and saves a value into the wrong slot.
    // The delete action is shown only for a saved profile that is not running.
    AppTopBar(
        title = type.toString(),
        onBackClick = onBack,
        actions = {
            // Deleting is only offered for a saved profile that is not currently running
            if (editGuid.isNotEmpty() && !isRunning) {
                // The click lambda is remembered with the dialog state as its key, so it is reused
                // across recompositions. A tap only raises the flag, and ScreenContent shows
                // ConfirmDeleteDialog while the flag is true.
                val onClickDelete = remember(showDeleteDialog) { {
                    showDeleteDialog.value = true
                } }
                IconButton(
                    onClick = onClickDelete
                ) {
                    // A null content description leaves the icon without a spoken label for
                    // accessibility services.
                    Icon(Icons.Filled.Delete, null)
                }
            }
            IconButton(
                onClick = {
                    onSave(
                        buildProfileItem(
                            isVmess, isShadowsocks, isVless, hasUsername, isWireguard, isHysteria2, profile,
                            remarks, address, port, password, method, vlessEncryption, flow, username,
                            wgSecretKey, wgPublicKey, security, realityPublicKey, wgPreSharedKey, wgReserved,
                            wgLocalAddress, wgMtu, obfsPassword, portHopping, portHoppingInterval,
                            bandwidthDown, bandwidthUp, network, headerType, requestHost, path, seed,
                            quicSecurity, quicKey, mode, serviceName, authority, xhttpMode, xhttpExtra, extra,
                            kcpMtu, kcpTti, transportOption, serverName, allowInsecure, fingerPrint, alpn,
                            shortId, spiderX, mldsa65Verify, echConfigList, echForceQuery, pinnedCA256
                        )
                    )
                }
            ) {
                Icon(Icons.Filled.Check, null)
            }
        }
    )
}

// Scrollable form content of the server editor.
@Composable
private fun ServerContent(
    listState: LazyListState,
    remarks: MutableState<String>,
    address: MutableState<String>,
    type: EConfigType,
    port: MutableState<String>,
    isVmess: Boolean,
    isTrojan: Boolean,
    isShadowsocks: Boolean,
    isHysteria2: Boolean,
    password: MutableState<String>,
    isVless: Boolean,
    vlessEncryption: MutableState<String>,
    flow: MutableState<String>,
    flows: List<String>,
    hasUsername: Boolean,
    username: MutableState<String>,
    method: MutableState<String>,
    vmessSecurities: List<String>,
    shadowsocksMethods: List<String>,
    isWireguard: Boolean,
    wgSecretKey: MutableState<String>,
    wgPublicKey: MutableState<String>,
    wgPreSharedKey: MutableState<String>,
    wgReserved: MutableState<String>,
    wgLocalAddress: MutableState<String>,
    wgMtu: MutableState<String>,
    obfsPassword: MutableState<String>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
    network: MutableState<String>,
    networkTypes: List<String>,
    tcpHeaderTypes: List<String>,
    kcpHeaderTypes: List<String>,
    grpcModes: List<String>,
    xhttpModes: List<String>,
    headerType: MutableState<String>,
    requestHost: MutableState<String>,
    path: MutableState<String>,
    xhttpExtra: MutableState<String>,
    kcpMtu: MutableState<String>,
    kcpTti: MutableState<String>,
    extra: MutableState<String>,
    transportOption: MutableState<String>,
    transportOptions: List<String>,
    security: MutableState<String>,
    securities: List<String>,
    serverName: MutableState<String>,
    alpn: MutableState<String>,
    alpns: List<String>,
    allowInsecure: MutableState<Boolean>,
    fingerPrint: MutableState<String>,
    fingerprints: List<String>,
    echConfigList: MutableState<String>,
    echForceQuery: MutableState<String>,
    pinnedCA256: MutableState<String>,
    saving: MutableState<Boolean>,
    context: Context,
    realityPublicKey: MutableState<String>,
    seed: MutableState<String>,
    quicSecurity: MutableState<String>,
    quicKey: MutableState<String>,
    mode: MutableState<String>,
    serviceName: MutableState<String>,
    authority: MutableState<String>,
    xhttpMode: MutableState<String>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    profile: ProfileItem,
    scope: CoroutineScope,
    innerPadding: PaddingValues,
) {
    // The order of the modifiers matters. padding and consumeWindowInsets first take out the
    // Scaffold's bars, so imePadding adds only the part of the keyboard height beyond them. The
    // scrollbar reads the same listState the column scrolls with, and the 36dp bottom content
    // padding lets the last row scroll clear of the bottom edge.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(innerPadding).consumeWindowInsets(innerPadding).imePadding().verticalScrollbar(listState),
        state = listState,
        contentPadding = PaddingValues(bottom = 36.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // All arguments are positional and most share the types MutableState<String> or List<String>, so the
        // compiler cannot catch a swap. The order here follows serverFormItems, not this
        // function's parameter list: tcpHeaderTypes to xhttpModes come early, context sits before
        // realityPublicKey, and saving is passed near the end. `this` is the LazyListScope, so the
        // form items are emitted straight into this column.
        serverFormItems(
            type, isVmess, isTrojan, isShadowsocks, isHysteria2, isVless, hasUsername, isWireguard,
            tcpHeaderTypes, kcpHeaderTypes, grpcModes, xhttpModes, remarks, address, port, password,
            vlessEncryption, flows, flow, username, vmessSecurities, method, shadowsocksMethods, wgSecretKey,
            wgPublicKey, wgPreSharedKey, wgReserved, wgLocalAddress, wgMtu, obfsPassword, portHopping,
            portHoppingInterval, bandwidthDown, bandwidthUp, networkTypes, network, headerType, requestHost,
            path, xhttpExtra, kcpMtu, kcpTti, extra, transportOptions, transportOption, securities, security,
            serverName, alpns, alpn, allowInsecure, fingerprints, fingerPrint, echConfigList, echForceQuery,
            pinnedCA256, context, realityPublicKey, seed, quicSecurity, quicKey, mode, serviceName, authority,
            xhttpMode, shortId, spiderX, mldsa65Verify, profile, scope, saving, this
        )
    }
}

// Adds the server field rows to the lazy column, choosing which rows appear from the
// connection type and the network settings.
private fun serverFormItems(
    type: EConfigType,
    isVmess: Boolean,
    isTrojan: Boolean,
    isShadowsocks: Boolean,
    isHysteria2: Boolean,
    isVless: Boolean,
    hasUsername: Boolean,
    isWireguard: Boolean,
    tcpOptions: List<String>,
    kcpOptions: List<String>,
    grpcOptions: List<String>,
    xhttpOptions: List<String>,
    remarks: MutableState<String>,
    address: MutableState<String>,
    port: MutableState<String>,
    id: MutableState<String>,
    encryption: MutableState<String>,
    flowOptions: List<String>,
    flow: MutableState<String>,
    username: MutableState<String>,
    vmessSecurities: List<String>,
    method: MutableState<String>,
    shadowsocksMethods: List<String>,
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
    seed: MutableState<String>,
    quicSecurity: MutableState<String>,
    quicKey: MutableState<String>,
    mode: MutableState<String>,
    serviceName: MutableState<String>,
    authority: MutableState<String>,
    xhttpMode: MutableState<String>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    item: ProfileItem,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    lazyColumn: LazyListScope,
) {
    // Each row is its own lazy item, so only rows near the viewport are composed. The conditions
    // below read network.value and security.value while the item list is being built, so changing
    // either dropdown rebuilds the list with a different set of rows. Typing writes straight into
    // the shared states, which is how the top bar's save sees the edit.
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
    // Hysteria2 gets no port row, and SaveServerButton skips its port check for the same type. The
    // test uses type rather than isHysteria2, but both come from the same config type.
    if (type != EConfigType.HYSTERIA2) {
        lazyColumn.item {
            FormTextField(stringResource(R.string.server_lab_port), port.value, {
                port.value = it
            }, keyboardType = KeyboardType.Number)
        }
    }
    // When none of the VMess, Trojan, Shadowsocks or Hysteria2 flags is set, the id rows depend on
    // isVless or hasUsername. If neither is set, no id row appears at all.
    if (!isVmess && !isTrojan && !isShadowsocks && !isHysteria2) {
        // The id parameter here is the password state passed down from ServerContent, so the VLESS
        // id typed in this row is saved as the profile's password. encryption is the
        // vlessEncryption state, which buildProfileItem stores as method.
        if (isVless) {
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_id), id.value, { id.value = it }) }
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_encryption), encryption.value, { encryption.value = it }) }
            lazyColumn.item { DropdownField(stringResource(R.string.server_lab_flow), flow, flowOptions) }
        } else if (hasUsername) {
            // For SOCKS and HTTP, the first row edits username and the second edits the same
            // password state, under the server_lab_id4 label.
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_security4), username.value, { username.value = it }) }
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_id4), id.value, { id.value = it }) }
        }
    } else {
        // A single shared id row covers these four types. Trojan, Shadowsocks and Hysteria2 use the
        // server_lab_id3 label, and VMess alone falls back to server_lab_id.
        lazyColumn.item {
            // Whichever label is shown, this row writes the password state that buildProfileItem
            // saves as password.
            FormTextField(
                if (isTrojan || isShadowsocks || isHysteria2) stringResource(R.string.server_lab_id3) else stringResource(R.string.server_lab_id),
                id.value,
                { id.value = it },
            )
        }
    }
    // VMess and Shadowsocks share one method state but offer different option lists. The config
    // type is fixed for the whole screen, so at most one of these two rows appears.
    if (isVmess) {
        lazyColumn.item { DropdownField(stringResource(R.string.server_lab_header_type), method, vmessSecurities) }
    }
    if (isShadowsocks) {
        lazyColumn.item { DropdownField(stringResource(R.string.server_lab_reserved), method, shadowsocksMethods) }
    }
    // This whole key, reserved, local address and MTU block depends only on isWireguard. It
    // does not depend on the security value.
    if (isWireguard) {
        // These rows write the wg-prefixed states under shorter local names. publicKey here is
        // wgPublicKey, which is a separate state from the realityPublicKey row in the REALITY
        // block.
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
            // The number keyboard only suggests digits. On save the text is parsed with
            // toIntOrNull, so an empty or non-numeric field saves mtu as null.
            FormTextField(stringResource(R.string.server_lab_local_mtu), localMtu.value, { localMtu.value = it }, keyboardType = KeyboardType.Number)
        }
    }
    // The Hysteria2 values stay plain strings. buildProfileItem stores them only when isHysteria2
    // is true and sets them to null for every other type.
    if (isHysteria2) {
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
    // ScreenContent builds networkTypes from NetworkType.entries, so this dropdown lists every
    // network type string. The selection drives the rows below.
    lazyColumn.item { DropdownField(stringResource(R.string.server_lab_transport), network, networkTypes) }
    
    // Chooses the list for the network-option row. TCP gives TCP_HEADER_TYPES, which has two
    // entries, so the row appears. Any network not named here falls back to a single placeholder
    // entry, and the size check below then hides the row.
    val options = when (network.value) {
        NetworkType.TCP.type -> tcpOptions
        NetworkType.KCP.type -> kcpOptions
        NetworkType.GRPC.type -> grpcOptions
        NetworkType.XHTTP.type -> xhttpOptions
        else -> listOf("---")
    }
    if (options.size > 1) {
        // networkOption is the headerType state, so the choice is saved as the profile's
        // headerType. A value picked under one network stays in that state after switching to
        // another network.
        lazyColumn.item { DropdownField(stringResource(R.string.server_lab_network_option), networkOption, options) }
    }
    
    lazyColumn.item { 
        // The first two branches resolve to the same host label. Every other network falls to the
        // SNI label, yet the row still edits the request host state.
        val label = when (network.value) {
            NetworkType.WS.type, NetworkType.HTTP_UPGRADE.type -> stringResource(R.string.server_lab_host)
            NetworkType.XHTTP.type, NetworkType.GRPC.type -> stringResource(R.string.server_lab_host)
            else -> stringResource(R.string.server_lab_sni)
        }
        FormTextField(label, host.value, { host.value = it })
    }
    
    lazyColumn.item { 
        // For GRPC the row is labelled as a service name, but it still writes the path state. The
        // serviceName state has no row of its own in this form.
        val label = when (network.value) {
            NetworkType.WS.type, NetworkType.HTTP_UPGRADE.type, NetworkType.XHTTP.type -> stringResource(R.string.server_lab_path)
            NetworkType.GRPC.type -> stringResource(R.string.server_lab_service_name)
            else -> stringResource(R.string.server_lab_path2)
        }
        FormTextField(label, path.value, { path.value = it })
    }
    
    // The XHTTP extra row appears only for the XHTTP network. A blank value is saved through
    // nullIfBlank.
    if (network.value == NetworkType.XHTTP.type) {
        lazyColumn.item {
            FormTextField(stringResource(R.string.server_lab_xhttp_extra), xhttpExtra.value, { xhttpExtra.value = it })
        }
    }

    // The KCP values are parsed on save with toIntOrNull, so "50" becomes 50 and an empty entry
    // becomes null.
    if (network.value == NetworkType.KCP.type) {
        lazyColumn.item { FormTextField(stringResource(R.string.server_lab_kcp_mtu), kcpMtu.value, { kcpMtu.value = it }, keyboardType = KeyboardType.Number) }
        lazyColumn.item { FormTextField(stringResource(R.string.server_lab_kcp_tti), kcpTti.value, { kcpTti.value = it }, keyboardType = KeyboardType.Number) }
    }

    // finalMask is the extra state, so this row, shown for every network, feeds the profile's
    // extra field after nullIfBlank.
    lazyColumn.item {
        FormTextField(stringResource(R.string.server_lab_final_mask), finalMask.value, { finalMask.value = it })
    }

    // extraHeader is the transportOption state, offered with TRANSPORT_OPTIONS. The row shows for
    // the same two networks for which buildProfileItem keeps the value, so a choice made here is
    // not lost by the network filter on save.
    if (network.value == NetworkType.WS.type || network.value == NetworkType.XHTTP.type) {
        lazyColumn.item { DropdownField(stringResource(R.string.server_lab_extra), extraHeader, extraOptions) }
    }
    // Security is chosen from SECURITIES, whose first entry is empty. Picking that entry makes
    // security blank and hides every row in the block below.
    lazyColumn.item { DropdownField(stringResource(R.string.server_lab_security), security, securityOptions) }

    // The test is isNotBlank rather than a match on tls or reality. A stored security value other
    // than those two still shows the SNI and ALPN rows, but none of the branch rows.
    if (security.value.isNotBlank()) {
        // sni is the serverName state, saved as the profile's sni.
        lazyColumn.item { FormTextField(stringResource(R.string.server_lab_sni), sni.value, { sni.value = it }) }
        lazyColumn.item { DropdownField(stringResource(R.string.server_lab_alpn), alpn, alpnOptions) }
        if (security.value == "tls") {
            lazyColumn.item {
                // The switch writes allowInsecure, which buildProfileItem saves as insecure for
                // any security value.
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
                // verifyPeerCertByName is the echForceQuery state, so the text in this row is
                // saved as echForceQuery.
                FormTextField(stringResource(R.string.server_lab_verify_peer_cert_by_name), verifyPeerCertByName.value, { verifyPeerCertByName.value = it })
            }
            lazyColumn.item {
                FormTextField(stringResource(R.string.server_lab_pinned_ca256), pinnedCa256.value, { pinnedCa256.value = it })
            }
            lazyColumn.item {
                // The in-form save button is emitted only inside the TLS branch, after the pinned
                // CA row. It receives the renamed states positionally, in SaveServerButton's own
                // parameter order: id lands in password, networkOption in headerType, finalMask in
                // extra and extraHeader in transportOption.
                SaveServerButton(address, context, type, port, remarks, id, isVmess, isShadowsocks, method, isVless, encryption, flow, hasUsername, username, isWireguard, secretKey, publicKey, security, realityPublicKey, presharedKey, reserved, localAddress, localMtu, isHysteria2, obfsPassword, portHop, portHopInterval, bandwidthDown, bandwidthUp, network, networkOption, host, path, seed, quicSecurity, quicKey, mode, serviceName, authority, xhttpMode, xhttpExtra, finalMask, kcpMtu, kcpTti, extraHeader, sni, allowInsecure, fingerprint, alpn, shortId, spiderX, mldsa65Verify, echConfigList, verifyPeerCertByName, pinnedCa256, item, scope, saving)
            }
        } else if (security.value == "reality") {
            // This row writes realityPublicKey, which buildProfileItem saves as publicKey only
            // while security is "reality" and the type is not WireGuard.
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_public_key), realityPublicKey.value, { realityPublicKey.value = it }) }
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_short_id), shortId.value, { shortId.value = it }) }
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_spider_x), spiderX.value, { spiderX.value = it }) }
            lazyColumn.item { FormTextField(stringResource(R.string.server_lab_mldsa65_verify), mldsa65Verify.value, { mldsa65Verify.value = it }) }
        }
    }

}

// The path label depends on the selected network type.
@Composable
private fun LazyItemScope.pathItem(
    pathState: MutableState<String>,
    networkState: MutableState<String>,
) {
    // Each listed network maps to its own string resource, and any other value, empty included,
    // falls back to server_lab_path. The edit lambda is remembered per state object, so the field
    // gets the same callback between recompositions.
    FormTextField(
        label =
            stringResource(
                when (networkState.value) {
                    NetworkType.KCP.type -> R.string.server_lab_path_kcp
                    NetworkType.WS.type -> R.string.server_lab_path_ws
                    NetworkType.HTTP_UPGRADE.type -> R.string.server_lab_path_httpupgrade
                    NetworkType.XHTTP.type -> R.string.server_lab_path_xhttp
                    NetworkType.H2.type -> R.string.server_lab_path_h2
                    NetworkType.GRPC.type -> R.string.server_lab_path_grpc
                    else -> R.string.server_lab_path
                },
            ),
        value = pathState.value,
        onValueChange = remember(pathState) { { pathState.value = it } },
    )
}

/**
 * A dropdown bound to a stream security state. Selecting an option writes it straight into the
 * state, and the remembered lambda is rebuilt only when a different state object is passed.
 */
@Composable
private fun LazyItemScope.streamSecurityItem(
    streamSecurityState: MutableState<String>,
    tlsState: List<String>,
) {
    FormDropdownField(
        label = stringResource(R.string.server_lab_stream_security),
        value = streamSecurityState.value,
        options = tlsState,
        onValueChange = remember(streamSecurityState) { { streamSecurityState.value = it } },
    )
}

/**
 * Follows the same pattern as the stream security dropdown, with its options taken from boolList
 * and written into browserForwarderState.
 */
@Composable
private fun LazyItemScope.browserDialerItem(
    browserForwarderState: MutableState<String>,
    boolList: List<String>,
) {
    FormDropdownField(
        label = stringResource(R.string.server_lab_browser_dialer),
        value = browserForwarderState.value,
        options = boolList,
        onValueChange = remember(browserForwarderState) { { browserForwarderState.value = it } },
    )
}

/**
 * Uses the same label as tlsSecurityItem; only the option list differs, and both write the state
 * they are given.
 */
@Composable
private fun LazyItemScope.xtlsSecurityItem(
    securityState: MutableState<String>,
    xtlsFlows: List<String>,
) {
    FormDropdownField(
        label = stringResource(R.string.server_lab_security),
        value = securityState.value,
        options = xtlsFlows,
        onValueChange = remember(securityState) { { securityState.value = it } },
    )
}

/**
 * Uses the same label as xtlsSecurityItem; the caller's list decides which security values can be
 * picked.
 */
@Composable
private fun LazyItemScope.tlsSecurityItem(
    securityState: MutableState<String>,
    tlsFlows: List<String>,
) {
    FormDropdownField(
        label = stringResource(R.string.server_lab_security),
        value = securityState.value,
        options = tlsFlows,
        onValueChange = remember(securityState) { { securityState.value = it } },
    )
}

/**
 * Offers vlessFlows and writes the selection into flowState. buildProfileItem keeps the flow only
 * for VLESS.
 */
@Composable
private fun LazyItemScope.flowItem(
    flowState: MutableState<String>,
    vlessFlows: List<String>,
) {
    FormDropdownField(
        label = stringResource(R.string.server_lab_flow),
        value = flowState.value,
        options = vlessFlows,
        onValueChange = remember(flowState) { { flowState.value = it } },
    )
}

// The request host label depends on the selected network type.
@Composable
private fun LazyItemScope.requestHostItem(
    requestHostState: MutableState<String>,
    networkState: MutableState<String>,
) {
    // TCP, HTTP upgrade, XHTTP and H2 share the HTTP host label, WS and GRPC each get their own,
    // and anything else falls back to server_lab_request_host6. Every case writes the same request
    // host state.
    FormTextField(
        label =
            stringResource(
                when (networkState.value) {
                    NetworkType.TCP.type, NetworkType.HTTP_UPGRADE.type, NetworkType.XHTTP.type,
                    NetworkType.H2.type,
                    -> R.string.server_lab_request_host_http
                    NetworkType.WS.type -> R.string.server_lab_request_host_ws
                    NetworkType.GRPC.type -> R.string.server_lab_request_host_grpc
                    else -> R.string.server_lab_request_host6
                },
            ),
        value = requestHostState.value,
        onValueChange = remember(requestHostState) { { requestHostState.value = it } },
    )
}

// The header type label depends on the selected network type.
@Composable
private fun LazyItemScope.headerTypeItem(
    headerTypeList: List<String>,
    headerTypeState: MutableState<String>,
    networkState: MutableState<String>,
) {
    // GRPC labels the list as a mode type and XHTTP as an XHTTP mode, while other networks show
    // the header type label. All three cases write the same headerType state.
    FormDropdownField(
        label =
            stringResource(
                when (networkState.value) {
                    NetworkType.GRPC.type -> R.string.server_lab_mode_type
                    NetworkType.XHTTP.type -> R.string.server_lab_xhttp_mode
                    else -> R.string.server_lab_head_type
                },
            ),
        value = headerTypeState.value,
        options = headerTypeList,
        onValueChange = remember(headerTypeState) { { headerTypeState.value = it } },
    )
}

/**
 * Lists networkList and writes the pick into networkState, which the form's row conditions read.
 */
@Composable
private fun LazyItemScope.networkItem(
    networkList: List<String>,
    networkState: MutableState<String>,
) {
    FormDropdownField(
        label = stringResource(R.string.server_lab_network),
        value = networkState.value,
        options = networkList,
        onValueChange = remember(networkState) { { networkState.value = it } },
    )
}

/**
 * The change goes through setFingerprint, a plain assignment, so this dropdown behaves like the
 * others apart from its label.
 */
@Composable
private fun LazyItemScope.FingerprintDropdownItem(
    options: List<String>,
    fingerprint: MutableState<String>,
) {
    FormDropdownField(
        label = stringResource(R.string.server_lab_stream_fingerprint),
        value = fingerprint.value,
        options = options,
        onValueChange = remember(fingerprint) { { fingerprint.setFingerprint(it) } },
    )
}

/**
 * An extension on any MutableState<String>. It only assigns and does not check the value against
 * the offered options.
 */
private fun MutableState<String>.setFingerprint(value: String) {
    this.value = value
}

@Composable
private fun LazyItemScope.AlpnDropdownItem(
    options: List<String>,
    alpn: MutableState<String>,
) {
    FormDropdownField(
        label = stringResource(R.string.server_lab_stream_alpn),
        value = alpn.value,
        options = options,
        onValueChange = remember(alpn) { { alpn.setAlpn(it) } },
    )
}

/**
 * Works the same as setFingerprint: a plain assignment with no check against the ALPN options.
 */
private fun MutableState<String>.setAlpn(value: String) {
    this.value = value
}

/**
 * Checks the address and port on tap, then builds the profile from the current states and saves it
 * in scope. The button is disabled while saving is true, so a tap during a running save does
 * nothing.
 */
@Composable
private fun LazyItemScope.SaveServerButton(
    address: MutableState<String>,
    context: Context,
    configType: EConfigType,
    port: MutableState<String>,
    remarks: MutableState<String>,
    password: MutableState<String>,
    isVmess: Boolean,
    isShadowsocks: Boolean,
    method: MutableState<String>,
    isVless: Boolean,
    vlessEncryption: MutableState<String>,
    flow: MutableState<String>,
    hasUsername: Boolean,
    username: MutableState<String>,
    isWireguard: Boolean,
    wgSecretKey: MutableState<String>,
    wgPublicKey: MutableState<String>,
    security: MutableState<String>,
    realityPublicKey: MutableState<String>,
    wgPreSharedKey: MutableState<String>,
    wgReserved: MutableState<String>,
    wgLocalAddress: MutableState<String>,
    wgMtu: MutableState<String>,
    isHysteria2: Boolean,
    obfsPassword: MutableState<String>,
    portHopping: MutableState<String>,
    portHoppingInterval: MutableState<String>,
    bandwidthDown: MutableState<String>,
    bandwidthUp: MutableState<String>,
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
    serverName: MutableState<String>,
    allowInsecure: MutableState<Boolean>,
    fingerPrint: MutableState<String>,
    alpn: MutableState<String>,
    shortId: MutableState<String>,
    spiderX: MutableState<String>,
    mldsa65Verify: MutableState<String>,
    echConfigList: MutableState<String>,
    echForceQuery: MutableState<String>,
    pinnedCA256: MutableState<String>,
    editing: ProfileItem,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
) {
    Button(
        onClick = {
            if (address.value.isBlank()) {
                // A blank address, whitespace included, stops the save. The toast reuses the
                // address label string as its message.
                context.toast(R.string.server_lab_address)
                return@Button
            }

            if (configType != EConfigType.HYSTERIA2) {
                // For example, "443" passes, while "" and "abc" become 0 and "-1" stays -1; each
                // of those shows the port toast and returns without saving. Only the sign is
                // checked.
                val port = port.value.toIntOrNull() ?: 0
                if (port <= 0) {
                    context.toast(R.string.server_lab_port)
                    return@Button
                }
            }

            val profile = buildProfileItem(
                isVmess,
                isShadowsocks,
                isVless,
                hasUsername,
                isWireguard,
                isHysteria2,
                editing,
                remarks,
                address,
                port,
                password,
                method,
                vlessEncryption,
                flow,
                username,
                wgSecretKey,
                wgPublicKey,
                security,
                realityPublicKey,
                wgPreSharedKey,
                wgReserved,
                wgLocalAddress,
                wgMtu,
                obfsPassword,
                portHopping,
                portHoppingInterval,
                bandwidthDown,
                bandwidthUp,
                network,
                headerType,
                requestHost,
                path,
                seed,
                quicSecurity,
                quicKey,
                mode,
                serviceName,
                authority,
                xhttpMode,
                xhttpExtra,
                extra,
                kcpMtu,
                kcpTti,
                transportOption,
                serverName,
                allowInsecure,
                fingerPrint,
                alpn,
                shortId,
                spiderX,
                mldsa65Verify,
                echConfigList,
                echForceQuery,
                pinnedCA256,
            )

            scope.launch {
                // The same profile is both the receiver and serverSettings. pinnedCA256 is passed
                // through as the MutableState, not its value.
                profile.saveProfile(
                    context = context,
                    saving = saving,
                    serverSettings = profile,
                    userRole = pinnedCA256,
                )
            }
        },
        modifier = Modifier.padding(start = 16.dp),
        enabled = !saving.value,
    ) {
        // Shown whether or not the button is enabled. While saving, the disabled state is the only
        // sign that a save is running.
        Text(stringResource(R.string.server_lab_save))
    }
}

/**
 * Unlike the LazyItemScope helpers, this wrapper builds a new change lambda on every composition.
 * serverFormItems uses it for all its dropdowns.
 */
@Composable
private fun DropdownField(label: String, state: MutableState<String>, options: List<String>) {
    FormDropdownField(label = label, value = state.value, options = options, onValueChange = { state.value = it })
}

/**
 * Stores the profile under the guid the editor was opened with (a new guid for a new profile),
 * reports it and finishes the editor. [saving] is true meanwhile.
 */
@Suppress("UNUSED_PARAMETER")
private suspend fun ProfileItem.saveProfile(
    context: Context,
    saving: MutableState<Boolean>,
    serverSettings: ProfileItem,
    userRole: MutableState<String>,
) {
    // Both callers pass the activity itself. The cast is needed because the guid and isRunning
    // extras are read from its intent.
    val activity = context as Activity
    // The flag is set inside the launched coroutine, so the save button turns disabled only once
    // this work starts, not at the moment of the tap.
    saving.value = true
    // finally resets saving even when storing throws, and the exception still propagates into
    // scope.
    try {
        // The description is derived from the receiver and written onto serverSettings. At both
        // call sites these are the same object, so the stored item carries its own description.
        serverSettings.description = AngConfigManager.generateDescription(this)
        // A new profile passes an empty guid here. The guid returned is the one reported to the
        // caller and compared with the selected server below.
        val guid = MmkvManager.encodeServerConfig(activity.intent.getStringExtra("guid").orEmpty(), serverSettings)
        context.toastSuccess(R.string.toast_success)
        // The saved profile counts as running only if the editor was opened with the running extra
        // set and the returned guid equals the selected server.
        val isRunning = activity.intent.getBooleanExtra("isRunning", false) && guid == MmkvManager.selectServer
        ProfileEditorResult.finishSaved(activity, guid, isRunning)
    } finally {
        saving.value = false
    }
}

/**
 * Editor of one profile. Extras: "guid" of a stored profile (none for a new one), "isRunning",
 * and for a new profile "createConfigType" (an EConfigType name) and "subscriptionId".
 */
class ServerActivity : BaseComponentActivity() {

    /**
     * Read once from the intent. Empty means the editor is creating a new profile, which also
     * keeps the delete action hidden.
     */
    private val editGuid: String by lazy { intent.getStringExtra("guid").orEmpty() }
    /**
     * Computed once on first use. The result is true only when the extra is set, a guid was given
     * and that guid is the selected server; for example, a set extra with a different guid yields
     * false.
     */
    private val isRunning: Boolean by lazy {
        intent.getBooleanExtra("isRunning", false) && editGuid.isNotEmpty() && editGuid == MmkvManager.selectServer
    }
    /**
     * A stored profile takes precedence over the create extras. For a new profile, a missing
     * createConfigType defaults to VMess, a name that is not an EConfigType makes valueOf throw
     * IllegalArgumentException, and subscriptionId is set only on this path.
     */
    private val profile: ProfileItem by lazy {
        MmkvManager.decodeServerConfig(editGuid)
            ?: ProfileItem.create(EConfigType.valueOf(intent.getStringExtra("createConfigType") ?: EConfigType.VMESS.name))
                .apply { subscriptionId = intent.getStringExtra("subscriptionId").orEmpty() }
    }

    /**
     * Derives one flag per protocol from the profile's fixed type, creates a saveable state for
     * each field and wires the same state objects into the top bar, the form and the delete
     * dialog.
     */
    @Composable
    override fun ScreenContent() {
        // profile is lazy, so the first read loads or creates it. Later recompositions reuse the
        // same instance, which both save paths then copy.
        val p = profile
        val type = p.configType
        val isVmess = type == EConfigType.VMESS
        val isShadowsocks = type == EConfigType.SHADOWSOCKS
        val isVless = type == EConfigType.VLESS
        // SOCKS and HTTP share one flag, which adds the username row and keeps username on save.
        val hasUsername = type == EConfigType.SOCKS || type == EConfigType.HTTP
        val isWireguard = type == EConfigType.WIREGUARD
        val isHysteria2 = type == EConfigType.HYSTERIA2
        // Trojan affects only the labels and rows in the form. buildProfileItem has no Trojan
        // flag, so a Trojan profile saves its password and a null method.
        val isTrojan = type == EConfigType.TROJAN

        // rememberSaveable uses value only on the first composition, so later recompositions do
        // not reset typed text. A null value becomes an empty string, and the typed text is
        // restored after the activity is recreated.
        @Composable
        fun state(value: String?) = rememberSaveable { mutableStateOf(value.orEmpty()) }
        val remarks = state(p.remarks)
        val address = state(p.server)
        val port = state(p.serverPort)
        val password = state(p.password)
        // A new profile starts with the first VMess security or Shadowsocks method, and VLESS with "none".
        val method = state(if (isVless) "" else p.method ?: (if (isVmess) VMESS_SECURITIES[0] else if (isShadowsocks) SHADOWSOCKS_METHODS[0] else ""))
        // For VLESS, a stored method is taken as its encryption, and a null method gives "none".
        // Every other type also starts at "none", but buildProfileItem ignores vlessEncryption for
        // them.
        val vlessEncryption = state(if (isVless) p.method ?: "none" else "none")
        val flow = state(p.flow)
        val username = state(p.username)
        val wgSecretKey = state(p.secretKey)
        // The stored publicKey goes to exactly one of the two key states, depending on the
        // WireGuard flag. buildProfileItem reverses this split when saving.
        val wgPublicKey = state(if (isWireguard) p.publicKey else "")
        val security = state(p.security)
        val realityPublicKey = state(if (isWireguard) "" else p.publicKey)
        val wgPreSharedKey = state(p.preSharedKey)
        val wgReserved = state(p.reserved)
        val wgLocalAddress = state(p.localAddress)
        // Int fields become text for editing, and a null value gives an empty field.
        // buildProfileItem parses them back with toIntOrNull.
        val wgMtu = state(p.mtu?.toString())
        val obfsPassword = state(p.obfsPassword)
        val portHopping = state(p.portHopping)
        val portHoppingInterval = state(p.portHoppingInterval)
        val bandwidthDown = state(p.bandwidthDown)
        val bandwidthUp = state(p.bandwidthUp)
        // A profile with no network opens on TCP, which also decides which transport rows appear
        // first.
        val network = state(p.network ?: NetworkType.TCP.type)
        val headerType = state(p.headerType)
        val requestHost = state(p.host)
        val path = state(p.path)
        val seed = state(p.seed)
        val quicSecurity = state(p.quicSecurity)
        val quicKey = state(p.quicKey)
        val mode = state(p.mode)
        val serviceName = state(p.serviceName)
        val authority = state(p.authority)
        val xhttpMode = state(p.xhttpMode)
        val xhttpExtra = state(p.xhttpExtra)
        val extra = state(p.extra)
        val kcpMtu = state(p.kcpMtu?.toString())
        val kcpTti = state(p.kcpTti?.toString())
        val transportOption = state(p.transportOption)
        val serverName = state(p.sni)
        // A null insecure value counts as false.
        val allowInsecure = rememberSaveable { mutableStateOf(p.insecure == true) }
        val fingerPrint = state(p.fingerPrint)
        val alpn = state(p.alpn)
        val shortId = state(p.shortId)
        val spiderX = state(p.spiderX)
        val mldsa65Verify = state(p.mldsa65Verify)
        val echConfigList = state(p.echConfigList)
        val echForceQuery = state(p.echForceQuery)
        val pinnedCA256 = state(p.pinnedCA256)
        // These use plain remember, so after recreation saving starts false and the dialog is
        // closed.
        val saving = remember { mutableStateOf(false) }
        val showDeleteDialog = remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        val listState = rememberLazyListState()

        // The top bar's onSave launches saveProfile with the built item as both receiver and
        // settings, the same shape SaveServerButton uses. This path goes straight to the save
        // without the address and port checks.
        Scaffold(
            topBar = {
                ServerTopBar(
                    type = type, onBack = { finish() }, editGuid = editGuid, isRunning = isRunning,
                    showDeleteDialog = showDeleteDialog,
                    onSave = { item -> scope.launch { item.saveProfile(this@ServerActivity, saving, item, pinnedCA256) } },
                    isVmess = isVmess, isShadowsocks = isShadowsocks, isVless = isVless, hasUsername = hasUsername,
                    isWireguard = isWireguard, isHysteria2 = isHysteria2,
                    remarks = remarks, address = address, port = port, password = password, method = method,
                    vlessEncryption = vlessEncryption, flow = flow, username = username, wgSecretKey = wgSecretKey,
                    wgPublicKey = wgPublicKey, security = security, realityPublicKey = realityPublicKey, wgPreSharedKey = wgPreSharedKey,
                    wgReserved = wgReserved, wgLocalAddress = wgLocalAddress, wgMtu = wgMtu, obfsPassword = obfsPassword,
                    portHopping = portHopping, portHoppingInterval = portHoppingInterval, bandwidthDown = bandwidthDown,
                    bandwidthUp = bandwidthUp, network = network, headerType = headerType, requestHost = requestHost,
                    path = path, seed = seed, quicSecurity = quicSecurity, quicKey = quicKey, mode = mode,
                    serviceName = serviceName, authority = authority, xhttpMode = xhttpMode, xhttpExtra = xhttpExtra,
                    extra = extra, kcpMtu = kcpMtu, kcpTti = kcpTti, transportOption = transportOption,
                    serverName = serverName, allowInsecure = allowInsecure, fingerPrint = fingerPrint, alpn = alpn,
                    shortId = shortId, spiderX = spiderX, mldsa65Verify = mldsa65Verify, echConfigList = echConfigList,
                    echForceQuery = echForceQuery, pinnedCA256 = pinnedCA256, profile = p,
                )
            },
        ) { innerPadding ->
            // Some of the form's rows carry other names; each is given the state that
            // buildProfileItem saves under the field the row edits.
            ServerContent(
                listState = listState, type = type, context = this, profile = p, scope = scope, innerPadding = innerPadding,
                isVmess = isVmess, isTrojan = isTrojan, isShadowsocks = isShadowsocks, isHysteria2 = isHysteria2,
                isVless = isVless, hasUsername = hasUsername, isWireguard = isWireguard,
                tcpHeaderTypes = TCP_HEADER_TYPES, kcpHeaderTypes = KCP_HEADER_TYPES, grpcModes = GRPC_MODES, xhttpModes = XHTTP_MODES,
                remarks = remarks, address = address, port = port, password = password, vlessEncryption = vlessEncryption,
                flows = FLOWS, flow = flow, username = username, vmessSecurities = VMESS_SECURITIES, method = method,
                shadowsocksMethods = SHADOWSOCKS_METHODS, wgSecretKey = wgSecretKey, wgPublicKey = wgPublicKey,
                wgPreSharedKey = wgPreSharedKey, wgReserved = wgReserved, wgLocalAddress = wgLocalAddress, wgMtu = wgMtu,
                obfsPassword = obfsPassword, portHopping = portHopping, portHoppingInterval = portHoppingInterval,
                bandwidthDown = bandwidthDown, bandwidthUp = bandwidthUp, networkTypes = NetworkType.entries.map { it.type },
                network = network, headerType = headerType, requestHost = requestHost, path = path,
                xhttpExtra = xhttpExtra, kcpMtu = kcpMtu, kcpTti = kcpTti, extra = extra,
                transportOptions = TRANSPORT_OPTIONS, transportOption = transportOption, securities = SECURITIES, security = security,
                serverName = serverName, alpns = ALPNS, alpn = alpn, allowInsecure = allowInsecure,
                fingerprints = FINGERPRINTS, fingerPrint = fingerPrint, echConfigList = echConfigList, echForceQuery = echForceQuery,
                pinnedCA256 = pinnedCA256, saving = saving, realityPublicKey = realityPublicKey, seed = seed,
                quicSecurity = quicSecurity, quicKey = quicKey, mode = mode, serviceName = serviceName,
                authority = authority, xhttpMode = xhttpMode, shortId = shortId, spiderX = spiderX, mldsa65Verify = mldsa65Verify,
            )
        }

        // Confirming removes the profile stored under editGuid and reports the deletion, while
        // dismissing only lowers the flag. ServerTopBar offers the delete icon only for a
        // non-empty, non-running guid, so the dialog opens only in that case.
        if (showDeleteDialog.value) {
            ConfirmDeleteDialog(
                title = stringResource(R.string.title_delete_config),
                onConfirm = {
                    showDeleteDialog.value = false
                    MmkvManager.removeServer(editGuid)
                    ProfileEditorResult.finishDeleted(this, editGuid)
                },
                onDismiss = { showDeleteDialog.value = false },
            )
        }
    }

    /**
     * These are the option lists the form offers. Their first entries double as defaults or as
     * "unset" values.
     */
    private companion object {
        /**
         * Index 0 is the starting method for a new VMess profile.
         */
        val VMESS_SECURITIES = listOf("auto", "aes-128-gcm", "chacha20-poly1305", "none", "zero")
        /**
         * The first entry is the starting method for a new Shadowsocks profile.
         */
        val SHADOWSOCKS_METHODS = listOf(
            "aes-256-gcm", "aes-128-gcm", "chacha20-poly1305", "chacha20-ietf-poly1305", "xchacha20-poly1305",
            "2022-blake3-aes-128-gcm", "2022-blake3-aes-256-gcm", "2022-blake3-chacha20-poly1305", "none",
        )
        /**
         * The empty entry lets a VLESS profile have no flow.
         */
        val FLOWS = listOf("", "xtls-rprx-vision", "xtls-rprx-vision-udp443")
        val TCP_HEADER_TYPES = listOf("none", "http")
        val KCP_HEADER_TYPES = listOf("none", "srtp", "utp", "wechat-video", "dtls", "wireguard", "dns")
        val GRPC_MODES = listOf("gun", "multi")
        val XHTTP_MODES = listOf("auto", "packet-up", "stream-up", "stream-one")
        /**
         * The empty entry is saved as null through nullIfBlank in buildProfileItem.
         */
        val TRANSPORT_OPTIONS = listOf("", "true", "false")
        /**
         * The empty entry means no security and hides the TLS and REALITY rows. The other two
         * strings are exactly the values serverFormItems and buildProfileItem compare against.
         */
        val SECURITIES = listOf("", "tls", "reality")
        /**
         * Combined entries are one comma-separated string, stored as a single ALPN value.
         */
        val ALPNS = listOf("", "h3", "h2", "http/1.1", "h3,h2,http/1.1", "h3,h2", "h2,http/1.1")
        /**
         * The empty entry leaves the fingerprint unset.
         */
        val FINGERPRINTS = listOf("", "chrome", "firefox", "safari", "ios", "android", "edge", "360", "qq", "random", "randomized")
    }
}
