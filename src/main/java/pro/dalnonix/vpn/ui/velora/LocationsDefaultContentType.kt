/*
 * Content type function that yields null for any item and ignores its argument.
 */
package pro.dalnonix.vpn.ui.velora

object LocationsDefaultContentType : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
