/*
 * Gives the lazy list a content type for each index; every index gets null.
 */
package pro.dalnonix.vpn.ui.main

import com.belvetec.ang.dto.entities.ServersCache

internal class ServerListContentTypeFn(
    private val items: List<ServersCache>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
