package pro.dalnonix.vpn.ui.velora

/**
 * Same as reportDownloadProgress: it reports the bytes done so far out of total.
 */
suspend fun reportDownloadProgressAgain(onProgress: (Long, Long) -> Unit, done: Long, total: Long) {
    onProgress(done, total)
}
