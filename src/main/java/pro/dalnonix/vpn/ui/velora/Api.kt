/*
 * Blocking HTTP helpers over one shared OkHttpClient. The app API's address comes from an MMKV
 * setting; call fetches a body and callJson parses it, and the public functions turn the results
 * into settings, maps, pairs or data objects. call, callJson, fetchUpdate, fetchSubMeta,
 * fetchVerify and httpProbe catch their failures and give null, nothing, or false instead. Except
 * for measure, which moves to the IO dispatcher itself, these calls block the calling thread.
 */
package pro.dalnonix.vpn.ui.velora

import com.belvetec.ang.dto.entities.ServersCache
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.util.JsonUtil
import com.belvetec.ang.util.SubMeta
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

// ── the app's HTTP API ────────────────────────────────────────────────────────
/** Setting that holds the API's base URL, e.g. "https://api.example.org". */
const val API_URL_KEY = "velora_api_url"

/**
 * Shared by every request here: 5 s to connect and 10 s between reads.
 */
internal val http = OkHttpClient.Builder()
    .connectTimeout(5, TimeUnit.SECONDS)
    .readTimeout(10, TimeUnit.SECONDS)
    .build()

internal fun apiUrl(path: String): String =
    (MmkvManager.decodeSettingsString(API_URL_KEY) ?: "").trimEnd('/') + path

/** Body of a successful GET or POST to the API, or null on any failure. */
private fun call(path: String, post: Boolean = false): String? = runCatching {
    val builder = Request.Builder().url(apiUrl(path))
    // POST sends an empty body; otherwise the builder's default GET is used.
    if (post) builder.post(ByteArray(0).toRequestBody())
    // use closes the response; a non-2xx status gives null just as a thrown error does.
    http.newCall(builder.build()).execute().use { r -> if (r.isSuccessful) r.body?.string() else null }
}.getOrNull()

private fun callJson(path: String, post: Boolean = false): JsonObject? =
    call(path, post)?.let { runCatching { JsonUtil.fromJson(it, JsonObject::class.java) }.getOrNull() }

/** Stores each setting the API hands out. */
fun applyServerSettings() {
    // Only primitive values are stored, as strings; objects, arrays and JSON nulls are skipped.
    // When the call fails, nothing is written.
    callJson("/settings")?.entrySet()?.forEach { (key, value) ->
        if (value.isJsonPrimitive) MmkvManager.encodeSettings(key, value.asString)
    }
}

/** Location descriptions, keyed by [descKey] of the location's name. */
fun fetchDescriptions(): Map<String, String> =
    callJson("/descriptions")?.entrySet()?.associate { (k, v) -> descKey(k) to v.asString }.orEmpty()

/** A server's name without its flag, in lower case: "🇩🇪 Frankfurt" → "frankfurt". */
fun descKey(remarks: String): String =
    remarks.replace(Regex("[\\x{1F1E6}-\\x{1F1FF}]"), "").trim().lowercase()

/**
 * Null when either the request or the parsing fails.
 */
fun fetchUpdate(): Upd? = call("/update")?.let { runCatching { JsonUtil.fromJson(it, Upd::class.java) }.getOrNull() }

/** True when dotted version [a] is above [b]: "2.16" > "2.15.9", "2.15.0" is not above "2.15". */
fun isNewer(a: String, b: String): Boolean {
    // Parts that are not numbers count as 0, so "2.x" equals "2.0".
    val x = a.trim().split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.trim().split('.').map { it.toIntOrNull() ?: 0 }
    // Missing parts count as 0 and the first differing part decides. For example, "1.10" against
    // "1.9" gives 10 - 9 > 0, so it is newer even though it sorts lower as text.
    for (i in 0 until maxOf(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
        if (d != 0) return d > 0
    }
    // Equal versions are not newer.
    return false
}

/** A new sign-in code and the seconds it stays valid; ("", 0) when the API cannot be reached. */
fun loginNew(): Pair<String, Int> {
    // A missing ttl gives 0 seconds.
    val o = callJson("/login/new", post = true) ?: return "" to 0
    return o.get("code").asString to (o.get("ttl")?.asInt ?: 0)
}

/** State of a sign-in code ("pending", "ok" or "expired") and, once "ok", its subscription URL. */
fun loginState(code: String): Pair<String, String> {
    // "error" marks a failed request or an unreadable body, alongside the states the API itself
    // returns.
    val o = callJson("/login/state?code=$code") ?: return "error" to ""
    return o.get("state").asString to (o.get("subUrl")?.asString ?: "")
}

/** Fetches the subscription at [url] and keeps the traffic its headers report (SubMeta). */
fun fetchSubMeta(url: String) {
    runCatching {
        // Headers go to SubMeta.read only for 2xx answers; failures are dropped and nothing is
        // returned.
        http.newCall(Request.Builder().url(url).build()).execute().use { r -> if (r.isSuccessful) SubMeta.read(r.headers) }
    }
}

/**
 * Null on a non-2xx status or any failure, parsing included.
 */
fun fetchVerify(url: String): Verify? = runCatching {
    http.newCall(Request.Builder().url(url).build()).execute().use { r ->
        if (r.isSuccessful) JsonUtil.fromJson(r.body!!.string(), Verify::class.java) else null
    }
}.getOrNull()

/** The connection check's URL: the delay test URL setting. */
fun probeUrl(): String =
    MmkvManager.decodeSettingsString("pref_delay_test_url").takeUnless { it.isNullOrBlank() }
        ?: "https://www.gstatic.com/generate_204"

/** True when [url] answers [method] with a 2xx status. */
fun httpProbe(url: String, method: String): Boolean = runCatching {
    // The method name is upper-cased and sent with no body; a thrown error counts as false.
    val request = Request.Builder().url(url).method(method.uppercase(), null).build()
    http.newCall(request).execute().use { it.isSuccessful }
}.getOrDefault(false)

/** Milliseconds to reach the server by [kind] ("tcp"), -1 when it cannot be reached. */
suspend fun measure(srv: ServersCache, kind: String): Long = withContext(Dispatchers.IO) {
    // A missing or non-numeric port gives 0. Kinds other than "tcp" give -1 without touching the
    // network.
    val port = srv.profile.serverPort?.toIntOrNull() ?: 0
    if (kind == "tcp") reachTime(srv.profile.server.orEmpty(), port) else -1L
}
