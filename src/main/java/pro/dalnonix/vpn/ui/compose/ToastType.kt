/*
 * Declares four fixed toast kinds; ordinals follow declaration order.
 */
package pro.dalnonix.vpn.ui.compose

enum class ToastType {
    NORMAL,
    SUCCESS,
    ERROR,
    INFO
}
