package pro.dalnonix.vpn.ui.server

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R
import com.belvetec.ang.enums.NetworkType
import pro.dalnonix.vpn.ui.compose.FormDropdownField
import pro.dalnonix.vpn.ui.compose.FormTextField

// The path label depends on the selected network type.
@Composable
private fun LazyItemScope.pathItem(
    pathState: MutableState<String>,
    networkState: MutableState<String>,
) {
    // Reading networkState.value here makes this item recompose with a new label whenever the
    // network changes. The typed path is kept as it is.
    FormTextField(
        label =
            stringResource(
                when (networkState.value) {
                    // Matching is on the type strings, so a network value outside these six,
                    // including an empty one, gets the generic path label.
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

@Composable
private fun LazyItemScope.streamSecurityItem(
    streamSecurityState: MutableState<String>,
    tlsState: List<String>,
) {
    // remember, keyed on the state object, keeps one callback instance across recompositions. It
    // builds a new one only when a different state object is passed in.
    FormDropdownField(
        label = stringResource(R.string.server_lab_stream_security),
        value = streamSecurityState.value,
        options = tlsState,
        onValueChange = remember(streamSecurityState) { { streamSecurityState.value = it } },
    )
}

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
 * This writes the same securityState, under the same label, as tlsSecurityItem. Only the offered
 * options differ.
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
    FormTextField(
        label =
            stringResource(
                when (networkState.value) {
                    // These four networks share the HTTP host label. Any value not listed here,
                    // including an empty one, gets the fallback label.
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
    FormDropdownField(
        label =
            stringResource(
                when (networkState.value) {
                    // For gRPC and XHTTP, the same headerTypeState holds a mode instead of a
                    // header type. Only the label changes; the options are whatever list the
                    // caller passes.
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

@Composable
private fun LazyItemScope.networkItem(
    networkList: List<String>,
    networkState: MutableState<String>,
) {
    // Changing the network here relabels the path, request host and header type items that read
    // the same state.
    FormDropdownField(
        label = stringResource(R.string.server_lab_network),
        value = networkState.value,
        options = networkList,
        onValueChange = remember(networkState) { { networkState.value = it } },
    )
}
