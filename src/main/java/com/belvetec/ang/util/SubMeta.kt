/*
 * Parses subscription metadata from HTTP response headers into an Info record and stores it as
 * JSON in MMKV settings under a single key. get returns null until read has stored something,
 * after clear, or when the stored JSON fails to parse; read silently drops any failure.
 */
package com.belvetec.ang.util

import android.util.Base64
import com.belvetec.ang.handler.MmkvManager
import okhttp3.Headers

object SubMeta {
    data class Info(
        val title: String = "",
        val announce: String = "",
        val used: Long = 0,
        val total: Long = 0,
        val expire: Long = 0,
        val lteUsed: Long = -1,
        val lteTotal: Long = 0
    ) {
        /**
         * lteUsed is -1 only when x-lte-usage had no "used" entry, so a reported usage of 0 still
         * counts as LTE data.
         */
        val hasLte: Boolean get() = lteUsed >= 0
        // Announcement text without the lines that report LTE traffic
        val note: String get() = announce.split("\n").filterNot {
            it.contains("LTE", true) && it.contains("трафик", true)
        }.joinToString("\n").trim()
    }

    private const val KEY = "velora_sub_meta"

    // Header values prefixed with "base64:" carry Base64-encoded UTF-8 text
    private fun dec(v: String?): String {
        val s = v ?: ""
        return if (s.startsWith("base64:")) {
            // Skips the 7-character prefix; undecodable input yields an empty string.
            try { String(Base64.decode(s.substring(7), Base64.DEFAULT)) } catch (_: Exception) { "" }
        } else s
    }

    private fun pairs(v: String?): Map<String, Long> {
        return (v ?: "").split(";").mapNotNull {
            val p = it.split("=")
            // Entries without exactly one "=" are dropped, non-numeric values become 0, and a
            // repeated key keeps its last value.
            if (p.size != 2) null else p[0].trim() to (p[1].trim().toLongOrNull() ?: 0L)
        }.toMap()
    }

    fun read(headers: Headers) {
        try {
            val ui = pairs(headers.get("subscription-userinfo"))
            val lte = pairs(headers.get("x-lte-usage"))
            // used sums upload and download, e.g. upload=5;download=7 gives 12.
            val info = Info(
                title = dec(headers.get("profile-title")),
                announce = dec(headers.get("announce")),
                used = (ui["upload"] ?: 0L) + (ui["download"] ?: 0L),
                total = ui["total"] ?: 0L,
                expire = ui["expire"] ?: 0L,
                lteUsed = if (lte.containsKey("used")) lte["used"] ?: 0L else -1L,
                lteTotal = lte["total"] ?: 0L
            )
            MmkvManager.encodeSettings(KEY, JsonUtil.toJson(info))
        } catch (_: Exception) { }
    }

    fun get(): Info? {
        val s = MmkvManager.decodeSettingsString(KEY)
        if (s.isNullOrBlank()) {
            return null
        }
        return try {
            JsonUtil.fromJson(s, Info::class.java)
        } catch (_: Exception) {
            null
        }
    }

    fun clear() = MmkvManager.encodeSettings(KEY, "")
}
