/*
 * Dumps logcat once on the IO dispatcher and returns up to the last 500 lines from the listed
 * tags. If anything fails, it returns a single fallback message.
 */
package pro.dalnonix.vpn.ui.velora

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun readLogLines(): List<String> = withContext(Dispatchers.IO) {
    runCatching {
        val p = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-v", "time", "-t", "500", "-s",
            "GoLog,pro.vlrv.vpn,AndroidRuntime,System.err"))
        // Reversed so the newest line comes first.
        p.inputStream.bufferedReader().use { r -> r.readLines() }.reversed()
    }.getOrElse { listOf("Не удалось прочитать журнал") }
}
