package pro.dalnonix.vpn.ui.velora

// ── helpers ───────────────────────────────────────────────────────────────────
suspend fun verifyUrlAsync(u: String) = fetchVerify(u)
