/*
 * The per-app bypass list lives in MMKV as a JSON array string under BYPASS_KEY. loadBypass reads
 * it into a set, which is empty when the setting is unset or blank, and save updates the shown
 * state before writing the set back.
 */
package pro.dalnonix.vpn.ui.velora

import androidx.compose.runtime.MutableState
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.util.JsonUtil

/** Setting that holds the package names of the apps that bypass the VPN. */
const val BYPASS_KEY = "velora_bypass_apps"

/** Package names stored under [BYPASS_KEY]. */
fun loadBypass(): Set<String> =
    MmkvManager.decodeSettingsString(BYPASS_KEY)?.takeIf { it.isNotBlank() }
        ?.let { JsonUtil.fromJson(it, Array<String>::class.java).toSet() }.orEmpty()

/** Shows [set] as the chosen apps and stores it. */
fun save(chosen: MutableState<Set<String>>, set: Set<String>) {
    chosen.value = set
    MmkvManager.encodeSettings(BYPASS_KEY, JsonUtil.toJson(set))
}
