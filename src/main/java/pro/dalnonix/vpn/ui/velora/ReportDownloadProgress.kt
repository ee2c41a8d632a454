package pro.dalnonix.vpn.ui.velora

import kotlin.jvm.internal.Ref

/**
 * Reads done when called, so it reports the count at that moment.
 */
suspend fun reportDownloadProgress(onProgress: (Long, Long) -> Unit, done: Ref.LongRef, total: Long) {
    onProgress(done.element, total)
}
