package pro.dalnonix.vpn.ui.velora

/**
 * One landmass of the globe: its country code, centre, size and outline rings.
 */
internal class Land(
    /** Country code of the landmass. */
    val iso: String,
    /** Centre latitude and longitude. */
    val cLat: Float,
    val cLon: Float,
    /** Size of the landmass. */
    val size: Float,
    /** Outline rings, one float array per ring. */
    val rings: List<FloatArray>,
)
