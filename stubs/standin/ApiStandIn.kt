/*
 * Stand-in for the app's HTTP API (the real service is not part of this project), so that runs and
 * tests have one on this machine, on loopback. It serves what ui/velora/Api.kt calls, from the
 * files beside it ("{api}" in them becomes the stand-in's own URL):
 *   GET  /settings, /descriptions, /update   settings.json, descriptions.json, update.json
 *   POST /login/new                          a new sign-in code: {"code", "ttl"}
 *   GET  /login/state?code=...               {"state": "pending" | "ok" | "expired", "subUrl"}
 *   POST /admin/approve?code=...             signs a pending code in (what the operator does)
 *   GET  /verify?code=...                    Verify JSON of a signed-in code, account from account.json
 *   GET  /sub/<code>                         a signed-in code's subscription with the headers SubMeta
 *                                            reads (values from account.json; no servers in the body)
 *   GET  /generate_204                       the connection check
 *   GET  /velora.apk                         the file update.json points to (a placeholder, not an app)
 * Start: mvn -q -B compile exec:java -Dexec.mainClass=standin.ApiStandInKt [-Dexec.arguments=PORT]
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class ApiStandIn(private val dir: File = File("stubs/standin"), private val ttlSeconds: Int = 300) {
    // Milliseconds when the code was issued and, once signed in, when that happened.
    private class Code(val issued: Long, @Volatile var approved: Long = 0L)

    private val codes = ConcurrentHashMap<String, Code>()
    private lateinit var server: HttpServer
    lateinit var url: String
        private set

    /** Starts on loopback at [port] (0: any free port) and returns the base URL. */
    fun start(port: Int = 0): String {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } finally {
                ex.close()
            }
        }
        server.start()
        url = "http://${server.address.hostString}:${server.address.port}"
        return url
    }

    fun stop() = server.stop(0)

    private fun state(c: Code?): String = when {
        c == null -> "expired"
        c.approved > 0 -> "ok"
        System.currentTimeMillis() - c.issued > ttlSeconds * 1000L -> "expired"
        else -> "pending"
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val code = ex.requestURI.query.orEmpty().split('&').firstOrNull { it.startsWith("code=") }?.substring(5)
            ?: path.substringAfter("/sub/", "")
        val c = codes[code]
        val post = ex.requestMethod == "POST"
        when {
            path in listOf("/settings", "/descriptions", "/update") -> file(ex, path.drop(1) + ".json")
            path == "/login/new" && post -> {
                val fresh = generateSequence { Random.nextInt(100_000, 1_000_000).toString() }.first { !codes.containsKey(it) }
                codes[fresh] = Code(System.currentTimeMillis())
                send(ex, 200, Gson().toJson(mapOf("code" to fresh, "ttl" to ttlSeconds)))
            }
            path == "/login/state" -> {
                val s = state(c)
                send(ex, 200, Gson().toJson(mapOf("state" to s, "subUrl" to if (s == "ok") "$url/sub/$code" else "")))
            }
            path == "/admin/approve" && post && state(c) == "pending" -> {
                c!!.approved = System.currentTimeMillis()
                send(ex, 200, "{}")
            }
            path == "/verify" && state(c) == "ok" -> {
                val a = account()
                val days = a.get("days").asInt
                send(ex, 200, Gson().toJson(mapOf(
                    "required" to true, "verified" to true, "code" to code,
                    "name" to a.get("name").asString, "role" to a.get("role").asString,
                    "status" to a.get("status").asString, "days" to days,
                    "expireAt" to expireAt(c!!, days), "subUrl" to "$url/sub/$code",
                )))
            }
            path.startsWith("/sub/") && state(c) == "ok" -> {
                val a = account()
                // Header values must be ASCII: text goes as base64 of its UTF-8 bytes.
                fun b64(key: String) = "base64:" + Base64.getEncoder().encodeToString(a.get(key).asString.toByteArray())
                ex.responseHeaders.add("subscription-userinfo", "upload=${a.get("upload")}; download=${a.get("download")}; " +
                    "total=${a.get("total")}; expire=${expireAt(c!!, a.get("days").asInt)}")
                ex.responseHeaders.add("profile-title", b64("title"))
                ex.responseHeaders.add("announce", b64("announce"))
                ex.responseHeaders.add("x-lte-usage", "used=${a.get("lteUsed")}; total=${a.get("lteTotal")}")
                send(ex, 200, "", "text/plain")
            }
            path == "/generate_204" -> ex.sendResponseHeaders(204, -1)
            path == "/velora.apk" && File(dir, "velora.apk").isFile ->
                send(ex, 200, File(dir, "velora.apk").readBytes(), "application/vnd.android.package-archive")
            else -> send(ex, 404, "")
        }
    }

    // Seconds: the account's days run from the sign-in.
    private fun expireAt(c: Code, days: Int): Long = c.approved / 1000 + days * 86_400L

    private fun account(): JsonObject = Gson().fromJson(File(dir, "account.json").readText(), JsonObject::class.java)

    private fun file(ex: HttpExchange, name: String) {
        val f = File(dir, name)
        if (f.isFile) send(ex, 200, f.readText().replace("{api}", url)) else send(ex, 404, "")
    }

    private fun send(ex: HttpExchange, status: Int, body: String, type: String = "application/json; charset=utf-8") =
        send(ex, status, body.toByteArray(), type)

    private fun send(ex: HttpExchange, status: Int, body: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.write(body)
    }
}

/** Starts the stand-in on loopback: the port is the first argument (none or 0: any free port). */
fun main(args: Array<String>) {
    val url = ApiStandIn().start(args.firstOrNull()?.toIntOrNull() ?: 0)
    println("API stand-in at $url (sign a code in: curl -X POST '$url/admin/approve?code=CODE')")
}
