/*
 * Supplies a content type function that returns null for every item, whatever is passed in.
 */
package pro.dalnonix.vpn.ui.velora

object BypassDefaultContentType : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
