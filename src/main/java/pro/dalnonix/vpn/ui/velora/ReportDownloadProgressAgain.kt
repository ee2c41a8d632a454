package pro.dalnonix.vpn.ui.velora

import kotlin.jvm.internal.Ref

/**
 * Same as reportDownloadProgress: it reports done as read when called.
 */
suspend fun reportDownloadProgressAgain(onProgress: (Long, Long) -> Unit, done: Ref.LongRef, total: Long) {
    onProgress(done.element, total)
}
