/*
 * Maps a list index to the content type computed from the pair at that index.
 */
package pro.dalnonix.vpn.ui.velora

class BypassItemContentType(
    private val contentType: (Pair<String, String>) -> Any?,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
