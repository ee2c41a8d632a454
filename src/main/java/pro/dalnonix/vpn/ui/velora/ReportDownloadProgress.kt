package pro.dalnonix.vpn.ui.velora

/**
 * Reports the bytes done so far out of total.
 */
suspend fun reportDownloadProgress(onProgress: (Long, Long) -> Unit, done: Long, total: Long) {
    onProgress(done, total)
}
