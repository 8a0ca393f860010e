// Portal stand-in: a small working replacement for the streaming portal that the app talks to,
// for tests and for use by hand. It is not the real portal. It serves the endpoints the app calls,
// computing every answer from portal-data.json and the request; sessions live in memory.
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PortalStub private constructor(private val server: HttpServer) {
    private val gson = GsonBuilder().serializeNulls().create()
    private val data: JsonObject = javaClass.getResourceAsStream("/portal-data.json")!!.reader(Charsets.UTF_8)
        .use { JsonParser.parseReader(it).asJsonObject }
    /** Session id to username. */
    private val sessions = ConcurrentHashMap<String, String>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, mapOf("error" to e.toString()))
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = params(exchange.requestURI.rawQuery)
        if (path == "/login" && exchange.requestMethod == "POST") {
            val form = params(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val user = users().firstOrNull { it["username"].asString == form["username"] && it["password"].asString == form["password"] }
            if (user == null) return send(exchange, 401, mapOf("error" to "invalid credentials"))
            val session = UUID.randomUUID().toString()
            sessions[session] = user["username"].asString
            exchange.responseHeaders.add("Set-Cookie", "session=$session; Path=/; HttpOnly")
            return send(exchange, 200, mapOf("status" to "ok"))
        }
        if (path == "/playlist.m3u8") {
            if (!sessions.containsKey(query["session_id"] ?: "")) return send(exchange, 403, mapOf("error" to "session expired"))
            val id = query["id"] ?: ""
            val type = query["type"] ?: ""
            val known = if (type == "series") episodes().any { it["id"].asString == id } else streams(type, null).any { it["stream_id"].asString == id }
            if (!known) return send(exchange, 404, mapOf("error" to "unknown stream"))
            val body = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n$baseUrl/$type/$id/0.ts\n" + if (type == "live") "" else "#EXT-X-ENDLIST\n"
            return sendText(exchange, 200, "application/vnd.apple.mpegurl", body)
        }
        if (!path.startsWith("/api/")) return send(exchange, 404, mapOf("error" to "not found"))
        val username = sessions[cookie(exchange, "session") ?: ""] ?: return send(exchange, 401, mapOf("error" to "unauthorized"))
        when (path) {
            "/api/categories" -> send(exchange, 200, data["categories"].asJsonObject[query["type"]] ?: emptyList<Any>())
            "/api/streams" -> send(exchange, 200, streams(query["type"], query["category_id"]).map { stream ->
                mapOf(
                    "stream_id" to stream["stream_id"].asString, "name" to stream["name"].asString,
                    "cover" to null, "stream_icon" to null, "plot" to text(stream, "plot"),
                    "releaseDate" to text(stream, "releaseDate"), "is_custom" to false, "type" to stream["type"].asString
                )
            })
            "/api/user/info" -> {
                val user = users().first { it["username"].asString == username }
                val expiresAt = user["expires_at"].takeUnless { it.isJsonNull }?.asLong
                val readable = expiresAt?.let {
                    SimpleDateFormat("dd/MM/yyyy").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(it * 1000))
                } ?: ""
                send(exchange, 200, mapOf(
                    "username" to username, "role" to user["role"].asString, "email" to text(user, "email"),
                    "expires_at" to expiresAt, "expires_readable" to readable,
                    "max_connections" to user["max_connections"].asInt, "session_id" to cookie(exchange, "session")
                ))
            }
            "/api/series_info" -> {
                val seriesId = query["series_id"]
                if (streams("series", null).none { it["stream_id"].asString == seriesId }) {
                    return send(exchange, 404, mapOf("error" to "unknown series"))
                }
                val bySeason = LinkedHashMap<String, MutableList<Map<String, Any?>>>()
                for (episode in data["episodes"].asJsonObject[seriesId]?.asJsonArray?.map { it.asJsonObject } ?: emptyList()) {
                    bySeason.getOrPut(episode["season"].asString) { mutableListOf() }.add(mapOf(
                        "id" to episode["id"].asString, "episode_num" to episode["episode_num"].asString,
                        "title" to episode["title"].asString, "season" to episode["season"].asString,
                        "container_extension" to "m3u8", "info" to mapOf("movie_image" to null)
                    ))
                }
                send(exchange, 200, mapOf("episodes" to bySeason))
            }
            else -> send(exchange, 404, mapOf("error" to "not found"))
        }
    }

    private fun users() = data["users"].asJsonArray.map { it.asJsonObject }

    private fun episodes() = data["episodes"].asJsonObject.entrySet().flatMap { it.value.asJsonArray.map { e -> e.asJsonObject } }

    private fun streams(type: String?, categoryId: String?) = data["streams"].asJsonArray.map { it.asJsonObject }
        .filter { it["type"].asString == type && (categoryId == null || it["category_id"].asString == categoryId) }

    private fun text(item: JsonObject, key: String): String? = item[key]?.takeUnless { it.isJsonNull }?.asString

    private fun cookie(exchange: HttpExchange, name: String): String? =
        exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim().split("=", limit = 2) }.firstOrNull { it[0] == name }?.getOrNull(1)

    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val pair = it.split("=", limit = 2)
            URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8")
        }

    private fun send(exchange: HttpExchange, code: Int, body: Any) =
        sendText(exchange, code, "application/json; charset=utf-8", gson.toJson(body))

    private fun sendText(exchange: HttpExchange, code: Int, contentType: String, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
        fun start(port: Int = 0) = PortalStub(HttpServer.create(InetSocketAddress("127.0.0.1", port), 0))

        @JvmStatic
        fun main(args: Array<String>) {
            val portal = start(args.firstOrNull()?.toInt() ?: 8080)
            println("Portal stand-in at ${portal.baseUrl} (Ctrl+C stops it)")
        }
    }
}
