/*
 * Builds the settings screen as one scrolling column of eight collapsible groups. Each group is a
 * header plus controls that are composed only while that group's saved expanded flag is true. All
 * setting states are created once at the top of SettingsScreen from MmkvManager helpers keyed by
 * preference strings, so every group reads the same state objects and a rule in one group can
 * change a value shown in another. A few flags derived from these states decide which controls are
 * enabled, and some change handlers also call theme, locale, tab, root or view-model helpers.
 * SettingsActivity hosts the screen with its view model and owns the mode help dialog.
 */
package pro.dalnonix.vpn.ui.settings

import android.os.Build
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.belvetec.ang.R
import com.belvetec.ang.handler.AppLocaleManager
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.SettingsChangeManager
import com.belvetec.ang.root.RootManager
import pro.dalnonix.vpn.ui.base.BaseComponentActivity
import pro.dalnonix.vpn.ui.compose.AppTopBar
import pro.dalnonix.vpn.ui.compose.CollapsiblePreferenceGroupHeader
import pro.dalnonix.vpn.ui.compose.MessageDialog
import pro.dalnonix.vpn.ui.compose.SettingsEditItem
import pro.dalnonix.vpn.ui.compose.SettingsListItem
import pro.dalnonix.vpn.ui.compose.SettingsMenuItem
import pro.dalnonix.vpn.ui.compose.SettingsSwitchItem
import pro.dalnonix.vpn.ui.compose.ThemeManager
import pro.dalnonix.vpn.ui.compose.verticalScrollbar

/**
 * Экран настроек на Compose; значения хранятся в MMKV.
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    onBackClick: () -> Unit,
    onModeHelpClicked: () -> Unit
) {
    // One scroll state is shared by the scrollbar modifier and verticalScroll below, so the
    // indicator follows the same offset the column scrolls by.
    val scrollState = rememberScrollState()
    // The loading flag from the view model is collected with lifecycle awareness and is fed only
    // to the top bar; nothing else on this screen reads it.
    val isLoading by viewModel.isLoading().collectAsStateWithLifecycle()

    // Сворачиваемые группы настроек с заголовками.
    // rememberSaveable сохраняет раскрытое/свернутое состояние при повороте экрана.
    val uiExpanded = rememberSaveable { mutableStateOf(true) }
    // Like the UI group above, this flag only hides or shows the VPN controls. The setting states
    // they display are created outside the column, so collapsing a group leaves every setting
    // value as it was.
    val vpnExpanded = rememberSaveable { mutableStateOf(true) }
    val coreExpanded = rememberSaveable { mutableStateOf(true) }
    // MUX, fragment and observatory start collapsed on first display, while the other five groups
    // start expanded.
    val muxExpanded = rememberSaveable { mutableStateOf(false) }
    val fragmentExpanded = rememberSaveable { mutableStateOf(false) }
    val observatoryExpanded = rememberSaveable { mutableStateOf(false) }
    val advancedExpanded = rememberSaveable { mutableStateOf(true) }
    // The mode group is laid out last in the column, even though mode drives the enabled state of
    // controls in the VPN and core groups.
    val modeExpanded = rememberSaveable { mutableStateOf(true) }

    // --- MMKV-bound values ---
    val localDnsEnabled = MmkvManager.rememberMmkvBool("pref_local_dns_enabled", false)
    // Each helper gets a preference key and a default, and the controls read and assign the
    // returned state's value, so the key string is what ties a control to its stored setting. The
    // fake DNS switch is enabled only while local DNS is on, see its enabled rule below.
    val fakeDnsEnabled = MmkvManager.rememberMmkvBool("pref_fake_dns_enabled", false)
    val appendHttpProxy = MmkvManager.rememberMmkvBool("pref_append_http_proxy", false)
    // Defaults here are strings even for numeric or choice settings, such as "0" for the LAN
    // bypass choice and empty text for DNS and MTU; the list items receive these strings as their
    // selected value.
    val vpnDns = MmkvManager.rememberMmkvString("pref_vpn_dns", "")
    val vpnBypassLan = MmkvManager.rememberMmkvString("pref_vpn_bypass_lan", "0")
    val vpnInterfaceAddress = MmkvManager.rememberMmkvString("pref_vpn_interface_address_config_index", "0")
    val vpnMtu = MmkvManager.rememberMmkvString("pref_vpn_mtu", "")

    val muxEnabled = MmkvManager.rememberMmkvBool("pref_mux_enabled", false)
    // MUX concurrency values are kept as text; muxXudpConcurrency is also parsed below to decide
    // whether the XUDP QUIC choice is enabled.
    val muxConcurrency = MmkvManager.rememberMmkvString("pref_mux_concurrency", "8")
    val muxXudpConcurrency = MmkvManager.rememberMmkvString("pref_mux_xudp_concurrency", "8")
    val muxXudpQuic = MmkvManager.rememberMmkvString("pref_mux_xudp_quic", "reject")

    val fragmentEnabled = MmkvManager.rememberMmkvBool("pref_fragment_enabled", false)
    val fragmentPackets = MmkvManager.rememberMmkvString("pref_fragment_packets", "tlshello")
    // Fragment length and interval default to range text such as "50-100" and are edited as plain
    // text, so their range format is not checked on this screen.
    val fragmentLength = MmkvManager.rememberMmkvString("pref_fragment_length", "50-100")
    val fragmentInterval = MmkvManager.rememberMmkvString("pref_fragment_interval", "10-20")
    val fragmentMaxsplit = MmkvManager.rememberMmkvString("pref_fragment_maxsplit", "10")

    // Observatory durations are stored as text with a unit suffix, for example "3m" or "30s".
    // Edits to them pass through the view model's validator before they reach the state.
    val observatoryLeastPingInterval = MmkvManager.rememberMmkvString("pref_observatory_least_ping_interval", "3m")
    val observatoryLeastLoadInterval = MmkvManager.rememberMmkvString("pref_observatory_least_load_interval", "5m")
    val observatoryLeastLoadMethod = MmkvManager.rememberMmkvString("pref_observatory_least_load_method", "HEAD")
    val observatoryLeastLoadSampling = MmkvManager.rememberMmkvString("pref_observatory_least_load_sampling", "2")
    val observatoryLeastLoadTimeout = MmkvManager.rememberMmkvString("pref_observatory_least_load_timeout", "30s")

    // The mode string is compared with exactly "VPN" to compute vpnMode, so the matching entry in
    // the mode values array must be that text for the VPN-only controls to be enabled.
    val mode = MmkvManager.rememberMmkvString("pref_mode", "VPN")
    val rootModeEnabled = MmkvManager.rememberMmkvBool("pref_root_mode_enabled", false)
    val rootLanSharing = MmkvManager.rememberMmkvBool("pref_root_lan_sharing", false)
    // Hev tunnel log level defaults to "warning"; its list uses the same array for labels and
    // values, so the stored text equals the shown label.
    val hevTunnelLoglevel = MmkvManager.rememberMmkvString("pref_hev_tunnel_loglevel", "warning")
    val hevTunnelRwTimeout = MmkvManager.rememberMmkvString("pref_hev_tunnel_rw_timeout_v2", "")
    // HevTunnel defaults on. With the default "VPN" mode this makes hevTunnelEnabled true, which
    // locks the local proxy switch while both values are at their defaults.
    val useHevTunnelV2 = MmkvManager.rememberMmkvBool("pref_use_hev_tunnel_v2", true)

    // Local proxy defaults on. It is one of the two inputs to vpnOptionsEnabled, which gates the
    // SOCKS, sharing and HTTP append controls.
    val enableLocalProxy = MmkvManager.rememberMmkvBool("pref_enable_local_proxy", true)
    val socksPort = MmkvManager.rememberMmkvString("pref_socks_port", "")
    val dynamicSocksPort = MmkvManager.rememberMmkvBool("pref_dynamic_socks_port", false)
    val socksUsername = MmkvManager.rememberMmkvString("pref_socks_username", "")
    // The password is held like any other string state here; only the edit item is asked to mask
    // it when it is shown.
    val socksPassword = MmkvManager.rememberMmkvString("pref_socks_password", "")
    val socksEnableUdp = MmkvManager.rememberMmkvBool("pref_socks_enable_udp", false)
    val proxySharingEnabled = MmkvManager.rememberMmkvBool("pref_proxy_sharing_enabled", false)
    val speedEnabled = MmkvManager.rememberMmkvBool("pref_speed_enabled", false)
    val confirmRemove = MmkvManager.rememberMmkvBool("pref_confirm_remove", false)
    val doubleColumnDisplay = MmkvManager.rememberMmkvBool("pref_double_column_display", false)
    val groupAllDisplay = MmkvManager.rememberMmkvBool("pref_group_all_display", false)

    // Language is read once into a plain remembered state rather than through an MMKV-bound
    // helper, and it falls back to "auto" when the decode returns null. Selecting a language
    // writes this local state and passes the value to AppLocaleManager.
    val language = remember { mutableStateOf(MmkvManager.decodeSettingsString("pref_language", "auto") ?: "auto") }
    // Night mode is stored as a string with default "0" and is also pushed to ThemeManager
    // whenever it changes.
    val uiModeNight = MmkvManager.rememberMmkvString("pref_ui_mode_night", "0")
    // Dynamic color defaults on, but the effect below forces it off on devices where it is
    // unsupported.
    val dynamicColor = MmkvManager.rememberMmkvBool(
        "pref_dynamic_color",
        true
    )

    // The IPv6 and prefer-IPv6 switches are independent here; neither enables or disables the
    // other.
    val ipv6Enabled = MmkvManager.rememberMmkvBool("pref_ipv6_enabled", false)
    val preferIpv6 = MmkvManager.rememberMmkvBool("pref_prefer_ipv6", false)
    // Sniffing defaults on and route-only defaults off; these core switches carry no enabled rule.
    val sniffingEnabled = MmkvManager.rememberMmkvBool("pref_sniffing_enabled", true)
    val routeOnlyEnabled = MmkvManager.rememberMmkvBool("pref_route_only_enabled", false)
    val remoteDns = MmkvManager.rememberMmkvString("pref_remote_dns", "")
    val domesticDns = MmkvManager.rememberMmkvString("pref_domestic_dns", "")
    val dnsHosts = MmkvManager.rememberMmkvString("pref_dns_hosts", "")
    val coreLoglevel = MmkvManager.rememberMmkvString("pref_core_loglevel", "warning")
    val outboundDomainResolveMethod = MmkvManager.rememberMmkvString("pref_outbound_domain_resolve_method", "0")

    val isBooted = MmkvManager.rememberMmkvBool("pref_is_booted", false)
    val delayTestUrl = MmkvManager.rememberMmkvString("pref_delay_test_url", "")
    // Real ping concurrency defaults to "16" as text and is not validated on this screen.
    val realPingConcurrency = MmkvManager.rememberMmkvString("pref_real_ping_concurrency", "16")
    val ipApiUrl = MmkvManager.rememberMmkvString("pref_ip_api_url", "")

    // --- Зависимые настройки блокируются, когда родитель выключен ---
    val vpnMode = mode.value == "VPN"
    // hevTunnelEnabled needs both VPN mode and the HevTunnel switch. For example, mode "VPN" with
    // HevTunnel off gives false, which leaves the local proxy switch editable.
    val hevTunnelEnabled = vpnMode && useHevTunnelV2.value
    /** true, когда активен локальный прокси или HevTunnel в режиме VPN. */
    val vpnOptionsEnabled = enableLocalProxy.value || hevTunnelEnabled
    // Empty or non-numeric text falls back to 8, so "" or "abc" still enable the QUIC choice. "-1"
    // parses to -1 and disables that choice through the >= 0 check on its list.
    val muxXudpConcurrencyInt = muxXudpConcurrency.value.toIntOrNull() ?: 8
    // Dynamic color needs API level 31 (S) or newer; SDK_INT does not change while the app runs,
    // so this flag is fixed.
    val dynamicColorSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    // Because it is keyed on a value that never changes, the effect runs when the screen enters
    // composition. On older devices it clears a stored true value, so the disabled switch does not
    // show as on, and it tells the theme helper the same.
    LaunchedEffect(dynamicColorSupported) {
        if (!dynamicColorSupported && dynamicColor.value) {
            // The state is written before ThemeManager is called, the same order the dynamic color
            // switch handler uses below.
            dynamicColor.value = false
            ThemeManager.setDynamicColorEnabled(false)
        }
    }

    // --- Option lists ---
    val languageOptions = stringArrayResource(R.array.language_select).toList()
    // Each options list supplies the labels the user sees and the matching values list supplies
    // what is stored. The two arrays pair up by position, so they must have the same length and
    // order.
    val languageValues = stringArrayResource(R.array.language_select_value).toList()
    val uiModeOptions = stringArrayResource(R.array.ui_mode_night).toList()
    val uiModeValues = stringArrayResource(R.array.ui_mode_night_value).toList()
    val vpnBypassLanOptions = stringArrayResource(R.array.vpn_bypass_lan).toList()
    val vpnBypassLanValues = stringArrayResource(R.array.vpn_bypass_lan_value).toList()
    val vpnInterfaceOptions = stringArrayResource(R.array.vpn_interface_address).toList()
    val vpnInterfaceValues = stringArrayResource(R.array.vpn_interface_address_value).toList()
    val hevLoglevelOptions = stringArrayResource(R.array.hev_tunnel_loglevel).toList()
    // Here one array feeds both labels and values, so the stored log level is the label text
    // itself; the same holds for the core log level, fragment packets and observatory method
    // lists.
    val hevLoglevelValues = stringArrayResource(R.array.hev_tunnel_loglevel).toList()
    val coreLoglevelOptions = stringArrayResource(R.array.core_loglevel).toList()
    val coreLoglevelValues = stringArrayResource(R.array.core_loglevel).toList()
    val domainResolveOptions = stringArrayResource(R.array.outbound_domain_resolve_method).toList()
    val domainResolveValues = stringArrayResource(R.array.outbound_domain_resolve_method_value).toList()
    val muxQuicOptions = stringArrayResource(R.array.mux_xudp_quic_entries).toList()
    val muxQuicValues = stringArrayResource(R.array.mux_xudp_quic_value).toList()
    val fragmentPacketOptions = stringArrayResource(R.array.fragment_packets).toList()
    val fragmentPacketValues = stringArrayResource(R.array.fragment_packets).toList()
    val observatoryMethodOptions = stringArrayResource(R.array.observatory_least_load_method).toList()
    val observatoryMethodValues = stringArrayResource(R.array.observatory_least_load_method).toList()
    val modeOptions = stringArrayResource(R.array.mode_entries).toList()
    // Mode labels and values come from separate arrays; the chosen value becomes mode.value and so
    // decides vpnMode.
    val modeValues = stringArrayResource(R.array.mode_value).toList()

    // The scaffold's padding is applied to the column before the scroll modifiers. This keeps the
    // first header clear of the top bar and the window insets.
    Scaffold(
        topBar = {
            AppTopBar(
                title = stringResource(R.string.title_settings),
                isLoading = isLoading,
                onBackClick = onBackClick
            )
        },
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScrollbar(scrollState)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ---------------- UI / display ----------------
            CollapsiblePreferenceGroupHeader(
                title = stringResource(R.string.title_ui_settings),
                isExpanded = uiExpanded.value,
                onToggle = { uiExpanded.value = it }
            )
            // Controls are composed only while the group is expanded; a collapsed group keeps its
            // states but shows nothing.
            if (uiExpanded.value) {
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_speed_enabled),
                subtitle = stringResource(R.string.summary_pref_speed_enabled),
                checked = speedEnabled.value,
                onCheckedChange = { speedEnabled.value = it }
            )
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_confirm_remove),
                subtitle = stringResource(R.string.summary_pref_confirm_remove),
                checked = confirmRemove.value,
                onCheckedChange = { confirmRemove.value = it }
            )
            // After the display flag is written, SettingsChangeManager.makeSetupGroupTab is
            // called. The group-all switch below does the same, so both tab-layout settings
            // trigger the same helper.
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_double_column_display),
                subtitle = stringResource(R.string.summary_pref_double_column_display),
                checked = doubleColumnDisplay.value,
                onCheckedChange = {
                    doubleColumnDisplay.value = it
                    SettingsChangeManager.makeSetupGroupTab()
                }
            )
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_group_all_display),
                subtitle = stringResource(R.string.summary_pref_group_all_display),
                checked = groupAllDisplay.value,
                onCheckedChange = {
                    groupAllDisplay.value = it
                    SettingsChangeManager.makeSetupGroupTab()
                }
            )
            // The switch is disabled below API 31, and with the effect above this keeps it off on
            // those devices. When enabled, each toggle updates both the stored flag and
            // ThemeManager.
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_dynamic_color),
                subtitle = stringResource(R.string.summary_pref_dynamic_color),
                checked = dynamicColor.value,
                enabled = dynamicColorSupported,
                onCheckedChange = {
                    dynamicColor.value = it
                    ThemeManager.setDynamicColorEnabled(it)
                }
            )
              // selectedValue comes from the local language state, so the list reflects a pick at
              // once even though the value is handed to AppLocaleManager rather than written
              // through an MMKV helper here.
              SettingsListItem(
                title = stringResource(R.string.title_language),
                options = languageOptions,
                values = languageValues,
                selectedValue = language.value,
                onSelect = {
                    language.value = it
                    AppLocaleManager.setApplicationLanguage(it)
                }
            )
            // A night mode change writes the state first and then calls ThemeManager.setThemeMode
            // with the same value string.
            SettingsListItem(
                title = stringResource(R.string.title_pref_ui_mode_night),
                options = uiModeOptions,
                values = uiModeValues,
                selectedValue = uiModeNight.value,
                onSelect = {
                    uiModeNight.value = it
                    ThemeManager.setThemeMode(it)
                }
            )
            }

            // ---------------- VPN ----------------
            CollapsiblePreferenceGroupHeader(
                title = stringResource(R.string.title_vpn_settings),
                isExpanded = vpnExpanded.value,
                onToggle = { vpnExpanded.value = it }
            )
            if (vpnExpanded.value) {
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_ipv6_enabled),
                subtitle = stringResource(R.string.summary_pref_ipv6_enabled),
                checked = ipv6Enabled.value,
                onCheckedChange = { ipv6Enabled.value = it }
            )
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_prefer_ipv6),
                subtitle = stringResource(R.string.summary_pref_prefer_ipv6),
                checked = preferIpv6.value,
                onCheckedChange = { preferIpv6.value = it }
            )
            // Доступен только в режиме VPN; дочерние настройки (и их поля ввода) блокируются, когда родители выключены.
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_local_dns_enabled),
                subtitle = stringResource(R.string.summary_pref_local_dns_enabled),
                checked = localDnsEnabled.value,
                enabled = vpnMode,
                onCheckedChange = { localDnsEnabled.value = it }
            )
            // Fake DNS can be turned on only while VPN mode and local DNS are both on. Turning
            // local DNS off disables this switch but leaves its stored value as it was.
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_fake_dns_enabled),
                subtitle = stringResource(R.string.summary_pref_fake_dns_enabled),
                checked = fakeDnsEnabled.value,
                enabled = vpnMode && localDnsEnabled.value,
                onCheckedChange = { fakeDnsEnabled.value = it }
            )
            // The VPN DNS field is the inverse of local DNS: it is editable only in VPN mode with
            // local DNS off. This means fake DNS and this field are never editable at the same
            // time.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_vpn_dns),
                value = vpnDns.value,
                enabled = vpnMode && !localDnsEnabled.value,
                onValueChange = { vpnDns.value = it }
            )
            // Append HTTP proxy follows vpnOptionsEnabled, and the local proxy handler in the core
            // group clears it when the local proxy is switched off.
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_append_http_proxy),
                subtitle = stringResource(R.string.summary_pref_append_http_proxy),
                checked = appendHttpProxy.value,
                enabled = vpnOptionsEnabled,
                onCheckedChange = { appendHttpProxy.value = it }
            )
            // The LAN bypass and interface address lists are editable only in VPN mode; their
            // stored strings are passed as the selected value against the values arrays.
            SettingsListItem(
                title = stringResource(R.string.title_pref_vpn_bypass_lan),
                options = vpnBypassLanOptions,
                values = vpnBypassLanValues,
                selectedValue = vpnBypassLan.value,
                enabled = vpnMode,
                onSelect = { vpnBypassLan.value = it }
            )
            SettingsListItem(
                title = stringResource(R.string.title_pref_vpn_interface_address),
                options = vpnInterfaceOptions,
                values = vpnInterfaceValues,
                selectedValue = vpnInterfaceAddress.value,
                enabled = vpnMode,
                onSelect = { vpnInterfaceAddress.value = it }
            )
            // MTU is edited as numeric text; the empty default is stored and passed through
            // unchanged.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_vpn_mtu),
                value = vpnMtu.value,
                enabled = vpnMode,
                isNumeric = true,
                onValueChange = { vpnMtu.value = it }
            )
            // HevTunnel can be toggled only in VPN mode. Switching it on also forces the local
            // proxy on, while switching it off leaves the local proxy as it is.
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_use_hev_tunnel),
                subtitle = stringResource(R.string.summary_pref_use_hev_tunnel),
                checked = useHevTunnelV2.value,
                enabled = vpnMode,
                onCheckedChange = {
                    useHevTunnelV2.value = it
                    // Turning HevTunnel on requires the local proxy, so force it on.
                    if (it && !enableLocalProxy.value) {
                        // This writes the local proxy state shown in the core group. On the next
                        // composition hevTunnelEnabled is true, so that switch stays locked on
                        // while HevTunnel is active.
                        enableLocalProxy.value = true
                    }
                }
            )
            // Log level and read/write timeout are tied to hevTunnelEnabled, so they lock when
            // HevTunnel is off or the mode is not VPN.
            SettingsListItem(
                title = stringResource(R.string.title_pref_hev_tunnel_loglevel),
                options = hevLoglevelOptions,
                values = hevLoglevelValues,
                selectedValue = hevTunnelLoglevel.value,
                enabled = hevTunnelEnabled,
                onSelect = { hevTunnelLoglevel.value = it }
            )
            // The timeout is kept under the _v2 key with an empty default and is edited as numeric
            // text.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_hev_tunnel_rw_timeout),
                value = hevTunnelRwTimeout.value,
                enabled = hevTunnelEnabled,
                isNumeric = true,
                onValueChange = { hevTunnelRwTimeout.value = it }
            )
            }

            // ---------------- Template / core ----------------
            CollapsiblePreferenceGroupHeader(
                title = stringResource(R.string.title_core_settings),
                isExpanded = coreExpanded.value,
                onToggle = { coreExpanded.value = it }
            )
            if (coreExpanded.value) {
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_sniffing_enabled),
                subtitle = stringResource(R.string.summary_pref_sniffing_enabled),
                checked = sniffingEnabled.value,
                onCheckedChange = { sniffingEnabled.value = it }
            )
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_route_only_enabled),
                subtitle = stringResource(R.string.summary_pref_route_only_enabled),
                checked = routeOnlyEnabled.value,
                onCheckedChange = { routeOnlyEnabled.value = it }
            )
            // The local proxy switch is locked while hevTunnelEnabled is true, so it cannot be
            // turned off under an active HevTunnel.
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_enable_local_proxy),
                subtitle = stringResource(R.string.summary_pref_enable_local_proxy),
                checked = enableLocalProxy.value,
                enabled = !hevTunnelEnabled,
                onCheckedChange = {
                    // HTTP append needs the local proxy; clear it when the local proxy is turned off.
                    if (!hevTunnelEnabled) {
                        // The guard repeats the disabled rule inside the handler, using
                        // hevTunnelEnabled from the latest composition, so a callback that arrives
                        // while HevTunnel is active changes nothing.
                        enableLocalProxy.value = it
                        // Only the off transition clears append HTTP proxy. For example, with
                        // append on and the proxy turned off, append becomes false and stays false
                        // after the proxy is turned back on.
                        if (!it && appendHttpProxy.value) appendHttpProxy.value = false
                    }
                }
            )
            // Proxy sharing and dynamic port follow vpnOptionsEnabled. For example, with the local
            // proxy off and a mode other than VPN, both lock, but their stored values remain.
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_proxy_sharing_enabled),
                subtitle = stringResource(R.string.summary_pref_proxy_sharing_enabled),
                checked = proxySharingEnabled.value,
                enabled = vpnOptionsEnabled,
                onCheckedChange = { proxySharingEnabled.value = it }
            )
            // Turning dynamic port on locks the fixed SOCKS port field below, whatever
            // vpnOptionsEnabled is.
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_dynamic_socks_port),
                subtitle = stringResource(R.string.summary_pref_dynamic_socks_port),
                checked = dynamicSocksPort.value,
                enabled = vpnOptionsEnabled,
                onCheckedChange = { dynamicSocksPort.value = it }
            )
            // Порт SOCKS доступен, только когда прокси-настройки включены и порт не назначается динамически.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_socks_port),
                value = socksPort.value,
                enabled = vpnOptionsEnabled && !dynamicSocksPort.value,
                isNumeric = true,
                onValueChange = { socksPort.value = it }
            )
            // Username, password and UDP share the vpnOptionsEnabled condition with the other
            // SOCKS controls.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_socks_username),
                value = socksUsername.value,
                enabled = vpnOptionsEnabled,
                onValueChange = { socksUsername.value = it }
            )
            // The password is masked by the edit item and is editable under the same condition as
            // the username.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_socks_password),
                value = socksPassword.value,
                enabled = vpnOptionsEnabled,
                isPassword = true,
                onValueChange = { socksPassword.value = it }
            )
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_socks_enable_udp),
                subtitle = stringResource(R.string.summary_pref_socks_enable_udp),
                checked = socksEnableUdp.value,
                enabled = vpnOptionsEnabled,
                onCheckedChange = { socksEnableUdp.value = it }
            )
            // Remote DNS, domestic DNS and DNS hosts pass no enabled flag, so no switch or mode on
            // this screen ties them.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_remote_dns),
                value = remoteDns.value,
                onValueChange = { remoteDns.value = it }
            )
            SettingsEditItem(
                title = stringResource(R.string.title_pref_domestic_dns),
                value = domesticDns.value,
                onValueChange = { domesticDns.value = it }
            )
            SettingsEditItem(
                title = stringResource(R.string.title_pref_dns_hosts),
                value = dnsHosts.value,
                onValueChange = { dnsHosts.value = it }
            )
            SettingsListItem(
                title = stringResource(R.string.title_core_loglevel),
                options = coreLoglevelOptions,
                values = coreLoglevelValues,
                selectedValue = coreLoglevel.value,
                onSelect = { coreLoglevel.value = it }
            )
            // The resolve method list has its own values array, and its value defaults to "0".
            SettingsListItem(
                title = stringResource(R.string.title_outbound_domain_resolve_method),
                options = domainResolveOptions,
                values = domainResolveValues,
                selectedValue = outboundDomainResolveMethod.value,
                onSelect = { outboundDomainResolveMethod.value = it }
            )
            }

            // ---------------- MUX ----------------
            CollapsiblePreferenceGroupHeader(
                title = stringResource(R.string.title_mux_settings),
                isExpanded = muxExpanded.value,
                onToggle = { muxExpanded.value = it }
            )
            if (muxExpanded.value) {
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_mux_enabled),
                subtitle = stringResource(R.string.summary_pref_mux_enabled),
                checked = muxEnabled.value,
                onCheckedChange = { muxEnabled.value = it }
            )
            // Both concurrency fields lock when MUX is off; their text is stored as typed, without
            // a range check here.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_mux_concurrency),
                value = muxConcurrency.value,
                enabled = muxEnabled.value,
                isNumeric = true,
                onValueChange = { muxConcurrency.value = it }
            )
            SettingsEditItem(
                title = stringResource(R.string.title_pref_mux_xudp_concurrency),
                value = muxXudpConcurrency.value,
                enabled = muxEnabled.value,
                isNumeric = true,
                onValueChange = { muxXudpConcurrency.value = it }
            )
            // The QUIC choice needs MUX on and a parsed XUDP concurrency of zero or more; see the
            // parse above for how empty or invalid text counts as 8.
            SettingsListItem(
                title = stringResource(R.string.title_pref_mux_xudp_quic),
                options = muxQuicOptions,
                values = muxQuicValues,
                selectedValue = muxXudpQuic.value,
                enabled = muxEnabled.value && muxXudpConcurrencyInt >= 0,
                onSelect = { muxXudpQuic.value = it }
            )
            }

            // ---------------- Fragment ----------------
            CollapsiblePreferenceGroupHeader(
                title = stringResource(R.string.title_fragment_settings),
                isExpanded = fragmentExpanded.value,
                onToggle = { fragmentExpanded.value = it }
            )
            if (fragmentExpanded.value) {
            // Unlike the other switches here, the fragment switch passes no subtitle.
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_fragment_enabled),
                checked = fragmentEnabled.value,
                onCheckedChange = { fragmentEnabled.value = it }
            )
            // Packets, length, interval and max split all lock when fragmenting is off. Length and
            // interval take range text, and max split is numeric.
            SettingsListItem(
                title = stringResource(R.string.title_pref_fragment_packets),
                options = fragmentPacketOptions,
                values = fragmentPacketValues,
                selectedValue = fragmentPackets.value,
                enabled = fragmentEnabled.value,
                onSelect = { fragmentPackets.value = it }
            )
            SettingsEditItem(
                title = stringResource(R.string.title_pref_fragment_length),
                value = fragmentLength.value,
                enabled = fragmentEnabled.value,
                onValueChange = { fragmentLength.value = it }
            )
            SettingsEditItem(
                title = stringResource(R.string.title_pref_fragment_interval),
                value = fragmentInterval.value,
                enabled = fragmentEnabled.value,
                onValueChange = { fragmentInterval.value = it }
            )
            SettingsEditItem(
                title = stringResource(R.string.title_pref_fragment_maxsplit),
                value = fragmentMaxsplit.value,
                enabled = fragmentEnabled.value,
                isNumeric = true,
                onValueChange = { fragmentMaxsplit.value = it }
            )
            }

            // ---------------- Observatory ----------------
            CollapsiblePreferenceGroupHeader(
                title = stringResource(R.string.title_observatory_settings),
                isExpanded = observatoryExpanded.value,
                onToggle = { observatoryExpanded.value = it }
            )
            if (observatoryExpanded.value) {
            // Each observatory duration edit is passed to validateObservatoryDuration, and only a
            // non-null result is stored. That result, not the raw input, becomes the new value. A
            // null result drops the edit, and the state keeps its previous text.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_observatory_least_ping_interval),
                value = observatoryLeastPingInterval.value,
                onValueChange = { v ->
                    viewModel.validateObservatoryDuration(v)?.let { observatoryLeastPingInterval.value = it }
                }
            )
            SettingsEditItem(
                title = stringResource(R.string.title_pref_observatory_least_load_interval),
                value = observatoryLeastLoadInterval.value,
                onValueChange = { v ->
                    viewModel.validateObservatoryDuration(v)?.let { observatoryLeastLoadInterval.value = it }
                }
            )
            // Method labels and values come from the same array, and "HEAD" is the default.
            SettingsListItem(
                title = stringResource(R.string.title_pref_observatory_least_load_method),
                options = observatoryMethodOptions,
                values = observatoryMethodValues,
                selectedValue = observatoryLeastLoadMethod.value,
                onSelect = { observatoryLeastLoadMethod.value = it }
            )
            // Sampling uses its own validator, validateObservatorySampling, with the same rule as
            // the durations: only a non-null result is stored.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_observatory_least_load_sampling),
                value = observatoryLeastLoadSampling.value,
                isNumeric = true,
                onValueChange = { v ->
                    viewModel.validateObservatorySampling(v)?.let { observatoryLeastLoadSampling.value = it }
                }
            )
            // The timeout shares the duration validator, so a value like "30s" follows the same
            // accept rule as the two intervals.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_observatory_least_load_timeout),
                value = observatoryLeastLoadTimeout.value,
                onValueChange = { v ->
                    viewModel.validateObservatoryDuration(v)?.let { observatoryLeastLoadTimeout.value = it }
                }
            )
            }

            // ---------------- Advanced ----------------
            CollapsiblePreferenceGroupHeader(
                title = stringResource(R.string.title_advanced),
                isExpanded = advancedExpanded.value,
                onToggle = { advancedExpanded.value = it }
            )
            if (advancedExpanded.value) {
            // The boot switch only writes its flag; no other call is made from here.
            SettingsSwitchItem(
                title = stringResource(R.string.title_pref_is_booted),
                subtitle = stringResource(R.string.summary_pref_is_booted),
                checked = isBooted.value,
                onCheckedChange = { isBooted.value = it }
            )
            // The delay test URL and the IP API URL are free text with empty defaults, and their
            // format is not checked on this screen.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_delay_test_url),
                value = delayTestUrl.value,
                onValueChange = { delayTestUrl.value = it }
            )
            // Real ping concurrency is edited as numeric text and stored as typed.
            SettingsEditItem(
                title = stringResource(R.string.title_pref_real_ping_concurrency),
                value = realPingConcurrency.value,
                isNumeric = true,
                onValueChange = { realPingConcurrency.value = it }
            )
            SettingsEditItem(
                title = stringResource(R.string.title_pref_ip_api_url),
                value = ipApiUrl.value,
                onValueChange = { ipApiUrl.value = it }
            )
            }

            // ---------------- General / mode ----------------
            CollapsiblePreferenceGroupHeader(
                title = stringResource(R.string.title_mode_settings),
                isExpanded = modeExpanded.value,
                onToggle = { modeExpanded.value = it }
            )
            if (modeExpanded.value) {
            // Changing the mode updates mode.value. This recomputes vpnMode, so VPN, HevTunnel and
            // SOCKS controls in other groups become enabled or disabled on the next composition.
            SettingsListItem(
                title = stringResource(R.string.title_mode),
                options = modeOptions,
                values = modeValues,
                selectedValue = mode.value,
                onSelect = { mode.value = it }
            )
            // The help item only calls onModeHelpClicked; the dialog itself is owned by the
            // activity.
            SettingsMenuItem(
                title = stringResource(R.string.title_mode_help),
                onClick = onModeHelpClicked
            )
            // Turning root mode on while RootManager.cachedRoot() is false does not set the switch
            // directly. The handler asks the view model to check and request root, and the flag is
            // set only inside the callback.
            SettingsSwitchItem(
                title = stringResource(R.string.title_root_mode_enabled),
                subtitle = stringResource(R.string.summary_root_mode_enabled),
                checked = rootModeEnabled.value,
                onCheckedChange = { checked ->
                    if (checked && !RootManager.cachedRoot()) {
                        // Until this callback runs, the switch stays off; if the request never
                        // invokes it, the setting remains off.
                        viewModel.checkAndRequestRoot { rootModeEnabled.value = true }
                    } else {
                        // Turning the switch off, or turning it on when root is already cached,
                        // writes the flag directly.
                        rootModeEnabled.value = checked
                    }
                }
            )
            // LAN sharing follows the same root pattern with its own flag, set only in the
            // callback, and it does not depend on root mode being on.
            SettingsSwitchItem(
                title = stringResource(R.string.title_root_lan_sharing),
                subtitle = stringResource(R.string.summary_root_lan_sharing),
                checked = rootLanSharing.value,
                onCheckedChange = { checked ->
                    if (checked && !RootManager.cachedRoot()) {
                        viewModel.checkAndRequestRoot { rootLanSharing.value = true }
                    } else {
                        rootLanSharing.value = checked
                    }
                }
            )
            }

            // A 24 dp spacer keeps the last item away from the bottom edge when the column is
            // scrolled to the end.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * Hosts SettingsScreen with the activity-scoped view model and shows the mode help dialog on
 * request.
 */
class SettingsActivity : BaseComponentActivity() {
    /**
     * viewModels() scopes the view model to this activity, so the same instance is reused across
     * configuration changes.
     */
    private val viewModel: SettingsViewModel by viewModels()

    @Composable
    override fun ScreenContent() {
        // The dialog flag is saveable, so an open help dialog is shown again after rotation.
        var showModeHelp by rememberSaveable { mutableStateOf(false) }
        // Back closes the activity through finish(), and mode help only sets the dialog flag.
        SettingsScreen(
            viewModel = viewModel,
            onBackClick = { finish() },
            onModeHelpClicked = { showModeHelp = true },
        )
        // The dialog is composed after the screen while the flag is true, and its dismiss callback
        // clears the flag.
        if (showModeHelp) {
            MessageDialog(
                title = stringResource(R.string.title_mode_help),
                message = stringResource(R.string.mode_help_text),
                onDismiss = { showModeHelp = false },
            )
        }
    }
}
