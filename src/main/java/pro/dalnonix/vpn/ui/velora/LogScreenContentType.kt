/*
 * Turns an item-based contentType function into a lookup by list index.
 */
package pro.dalnonix.vpn.ui.velora

class LogScreenContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
