package pro.dalnonix.vpn.ui.velora

/**
 * Mutable globe view state: rotation, tilt and zoom, their per-frame deltas, and the state of
 * an in-progress flight ([flying], [flightKey], [flightAt], [flightWait] and the starting
 * [fromRot]/[fromRx]/[fromZoom]).
 */
internal class GlobeState {
    var rot: Float = -0.4f
    var rx: Float = 0.62f
    var zoom: Float = 1f
    var dRot: Float = 0f
    var dRx: Float = 0f
    var dZoom: Float = 0f
    var flying: Boolean = false
    var fromRot: Float = 0f
    var fromRx: Float = 0f
    /**
     * Starts at 1 to match the default zoom, while fromRot and fromRx start at 0 rather than at
     * rot and rx.
     */
    var fromZoom: Float = 1f
    var flightAt: Long = 0L
    var flightWait: Long = 0L
    var flightKey: String = ""
    var cy: Float = 0f
}
