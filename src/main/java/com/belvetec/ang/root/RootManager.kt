/*
 * Detects root by finding an su binary and running id through it, then caches the answer for later
 * reads through cachedRoot.
 */
package com.belvetec.ang.root

import java.io.File

object RootManager {
    // Where Android's su binaries live.
    private val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/debug_ramdisk/su")

    @Volatile
    private var cached = false

    /** The result of the last [checkRoot]. */
    fun cachedRoot(): Boolean = cached

    /** Asks su for a root shell (this blocks while the user answers the root prompt). */
    fun checkRoot(): Boolean {
        val su = suPaths.firstOrNull { File(it).exists() }
        // Root counts only when su exists, the command exits with 0 and the output contains uid=0.
        // With no binary, no process is started, and any exception counts as no root.
        cached = su != null && try {
            val process = ProcessBuilder(su, "-c", "id").redirectErrorStream(true).start()
            // Stderr is merged in and all output is read before waitFor, so a full pipe cannot
            // stall the process.
            val out = process.inputStream.bufferedReader().use { it.readText() }
            process.waitFor() == 0 && out.contains("uid=0")
        } catch (_: Exception) {
            false
        }
        return cached
    }
}
