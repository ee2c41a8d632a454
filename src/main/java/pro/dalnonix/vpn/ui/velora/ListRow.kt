package pro.dalnonix.vpn.ui.velora

import com.belvetec.ang.dto.entities.ServersCache

/**
 * One row of the server list: the server (may be null) and the text shown for it.
 */
internal class ListRow(
    val srv: ServersCache?,
    val label: String,
)
