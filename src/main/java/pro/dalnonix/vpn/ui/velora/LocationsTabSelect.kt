/*
 * Zero-argument callback that passes the given server's guid to onSelect each time it is invoked.
 */
package pro.dalnonix.vpn.ui.velora

import com.belvetec.ang.dto.entities.ServersCache

internal class LocationsTabSelect(private val onSelect: (String) -> Unit, private val server: ServersCache) : () -> Unit { override fun invoke() = onSelect(server.guid) }
