package pro.dalnonix.vpn.ui.velora

/** Результат проверки. */
data class Verify(
    val required: Boolean,
    val verified: Boolean,
    val code: String,
    val name: String,
    val role: String = "",
    val status: String = "",
    val days: Int = 0,
    val expireAt: Long = 0L,
    val subUrl: String = "",
)
