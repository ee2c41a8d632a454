/*
 * Turns a key function that takes an index and a server into an index-only key function by looking
 * the server up in items.
 */
package pro.dalnonix.vpn.ui.main

import com.belvetec.ang.dto.entities.ServersCache

internal class ServerListKeyFn(
    private val key: (Int, ServersCache) -> Any,
    private val items: List<ServersCache>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
