/*
 * Maps a list index to the key computed from the pair at that index.
 */
package pro.dalnonix.vpn.ui.velora

class BypassItemKey(
    private val key: (Pair<String, String>) -> Any,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
