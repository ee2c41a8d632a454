/*
 * Turns an item-based key function into a lookup by list index.
 */
package pro.dalnonix.vpn.ui.velora

class LogScreenKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
