/*
 * Stand-in for the app's backend web services (catalogue, live, records, account, privacy, ...):
 * one small local HTTP server on localhost, started by the tests and by the start command. Each
 * backend service is one ServiceHandler (one file each, in this folder) that answers the paths and
 * JSON shapes of the app's Retrofit interfaces from the state it keeps and the data it is given.
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/** One request as a handler sees it. */
class StandInRequest(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: ByteArray,
) {
    val text: String get() = String(body, Charsets.UTF_8)
}

/** One answer: a status, a content type, a body and any further headers (e.g. Cache-Control). */
class StandInResponse(
    val status: Int,
    val body: ByteArray,
    val contentType: String = "application/json",
    val headers: Map<String, String> = emptyMap(),
) {
    constructor(status: Int, text: String, contentType: String = "application/json") :
        this(status, text.toByteArray(Charsets.UTF_8), contentType)

    fun withHeader(name: String, value: String) = StandInResponse(status, body, contentType, headers + (name to value))

    companion object {
        fun json(text: String, status: Int = 200) = StandInResponse(status, text)
        fun notFound() = StandInResponse(404, "{\"error\":\"not found\"}")
    }
}

/** A backend service: answers the requests whose path it knows, null for the others. */
interface ServiceHandler {
    fun handle(request: StandInRequest): StandInResponse?
}

class StandInServer(vararg handlers: ServiceHandler) : AutoCloseable {
    private val handlers = CopyOnWriteArrayList(handlers.toList())
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Every request received, in order, for the tests to check what the app sent. */
    val received = CopyOnWriteArrayList<StandInRequest>()

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange -> serve(exchange) }
    }

    fun add(handler: ServiceHandler) = apply { handlers.add(handler) }

    fun start() = apply { server.start() }

    override fun close() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val key = URLDecoder.decode(it.substringBefore('='), "UTF-8")
            key to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        val request = StandInRequest(exchange.requestMethod, uri.path, query, headers, exchange.requestBody.readBytes())
        received.add(request)
        val response = try {
            handlers.firstNotNullOfOrNull { it.handle(request) } ?: StandInResponse.notFound()
        } catch (e: Exception) {
            StandInResponse(500, "{\"error\":\"${e.javaClass.simpleName}\"}")
        }
        exchange.responseHeaders.add("Content-Type", response.contentType)
        response.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        if (response.body.isNotEmpty()) exchange.responseBody.use { it.write(response.body) }
        exchange.close()
    }
}
