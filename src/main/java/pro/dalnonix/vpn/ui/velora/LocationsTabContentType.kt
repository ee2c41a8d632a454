/*
 * Resolves a content type by list index, passing the item at that index to contentType.
 */
package pro.dalnonix.vpn.ui.velora

class LocationsTabContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
