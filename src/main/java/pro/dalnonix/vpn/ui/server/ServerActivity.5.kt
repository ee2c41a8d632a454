package pro.dalnonix.vpn.ui.server

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belvetec.ang.R
import com.belvetec.ang.dto.entities.ProfileItem
import com.belvetec.ang.enums.EConfigType
import com.belvetec.ang.extension.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pro.dalnonix.vpn.ui.compose.FormDropdownField

/**
 * Stable callback: remember keyed on the state object keeps the same lambda across recompositions
 * until a different MutableState is passed in.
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

private fun MutableState<String>.setFingerprint(value: String) {
    this.value = value
}

/**
 * Same pattern as the fingerprint field: the remembered callback writes the chosen option straight
 * into alpn.
 */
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

private fun MutableState<String>.setAlpn(value: String) {
    this.value = value
}

/**
 * Save button for the server form. It checks address and port, builds a ProfileItem from every
 * field, then saves it on scope. It is disabled while saving.value is true.
 */
@Composable
private fun LazyItemScope.SaveServerButton(
    address: MutableState<String>,
    context: Context,
    configType: EConfigType,
    port: MutableState<String>,
    display: MutableState<String>,
    id: MutableState<String>,
    allowInsecure: Boolean,
    useVnext: Boolean,
    formTls: MutableState<String>,
    allowInsecureTuic: Boolean,
    congestion: MutableState<String>,
    udpRelay: MutableState<String>,
    zeroRtt: Boolean,
    allowEarlyData: MutableState<String>,
    shadowsocksUdpOverTcp: Boolean,
    earlyDataHeaderName: MutableState<String>,
    formNetwork: MutableState<String>,
    formHeaderType: MutableState<String>,
    wsPath: MutableState<String>,
    wsHost: MutableState<String>,
    grpcAuthority: MutableState<String>,
    grpcServiceName: MutableState<String>,
    grpcMode: MutableState<String>,
    muxEnabled: Boolean,
    kcpSeed: MutableState<String>,
    proxyServer: MutableState<String>,
    proxyDomain: MutableState<String>,
    proxyUser: MutableState<String>,
    proxyPassword: MutableState<String>,
    switches: MutableState<String>,
    hysteria2ObfsPassword: MutableState<String>,
    requestHostAddress: MutableState<String>,
    password: MutableState<String>,
    shadowsocksMethod: MutableState<String>,
    vlessId: MutableState<String>,
    vlessSecurity: MutableState<String>,
    flow: MutableState<String>,
    vlessEncryption: MutableState<String>,
    vlessPacketEncoding: MutableState<String>,
    network: MutableState<String>,
    headerType: MutableState<String>,
    path: MutableState<String>,
    host: MutableState<String>,
    sni: MutableState<String>,
    realityPublicKey: MutableState<String>,
    realityShortId: MutableState<String>,
    tuicCongestion: MutableState<String>,
    tuicUdpRelay: MutableState<String>,
    alpn: MutableState<String>,
    destination: MutableState<String>,
    fingerprint: MutableState<String>,
    secretKey: MutableState<String>,
    reserved: MutableState<String>,
    localAddress: MutableState<String>,
    userRole: MutableState<String>,
    editing: ProfileItem,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
) {
    Button(
        onClick = {
            if (address.value.isBlank()) {
                context.toast(R.string.server_lab_address)
                return@Button
            }

            if (configType != EConfigType.HYSTERIA2) {
                // This local shadows the port parameter only inside this block. buildProfileItem
                // below still receives the MutableState. Empty, non-numeric or beyond-Int text
                // gives null, which becomes 0 and is rejected, e.g. "abc" -> 0, "-5" -> -5, both
                // refused.
                val port = port.value.toIntOrNull() ?: 0
                if (port <= 0) {
                    context.toast(R.string.server_lab_port)
                    return@Button
                }
            }

            val profile = buildProfileItem(
                allowInsecure,
                useVnext,
                allowInsecureTuic,
                zeroRtt,
                shadowsocksUdpOverTcp,
                muxEnabled,
                editing,
                display,
                address,
                port,
                id,
                formTls,
                congestion,
                udpRelay,
                allowEarlyData,
                earlyDataHeaderName,
                formNetwork,
                formHeaderType,
                wsPath,
                wsHost,
                grpcAuthority,
                grpcServiceName,
                grpcMode,
                kcpSeed,
                proxyServer,
                proxyDomain,
                proxyUser,
                proxyPassword,
                switches,
                hysteria2ObfsPassword,
                requestHostAddress,
                password,
                shadowsocksMethod,
                vlessId,
                vlessSecurity,
                flow,
                vlessEncryption,
                vlessPacketEncoding,
                network,
                headerType,
                path,
                host,
                sni,
                realityPublicKey,
                realityShortId,
                tuicCongestion,
                tuicUdpRelay,
                alpn,
                destination,
                fingerprint,
                secretKey,
                reserved,
                localAddress,
                userRole,
            )

            scope.launch {
                // The same profile is both the receiver and serverSettings. userRole is passed
                // through as the MutableState, not its value.
                profile.saveProfile(
                    context = context,
                    saving = saving,
                    serverSettings = profile,
                    userRole = userRole,
                )
            }
        },
        modifier = Modifier.padding(start = 16.dp),
        enabled = !saving.value,
    ) {
        Text(stringResource(R.string.server_lab_save))
    }
}
