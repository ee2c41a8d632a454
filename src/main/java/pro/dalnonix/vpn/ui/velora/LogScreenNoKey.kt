/*
 * Key function that returns null for every item, so no item gets a key.
 */
package pro.dalnonix.vpn.ui.velora

object LogScreenNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }

}
