package pro.dalnonix.vpn.ui.velora

/** Доступное обновление. */
data class Upd(
    val version: String,
    val notes: String,
    val url: String,
    val critical: Boolean = false,
    val criticalNotes: String = "",
)
