/*
 * Calls applyServerSettings before fetchDescriptions and returns that fetch's map.
 */
package pro.dalnonix.vpn.ui.velora

fun applyAndFetchDescriptions(): Map<String, String> {
    applyServerSettings()
    return fetchDescriptions()
}
