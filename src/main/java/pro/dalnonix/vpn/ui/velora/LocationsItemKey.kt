/*
 * Maps a list index to the key of the server entry at that index; the index must be within range.
 */
package pro.dalnonix.vpn.ui.velora

import com.belvetec.ang.dto.entities.ServersCache

class LocationsItemKey(
    private val key: (ServersCache) -> Any,
    private val items: List<ServersCache>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
