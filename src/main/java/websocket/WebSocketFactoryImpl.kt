package websocket

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket

/**
 * The OkHttp WebSocket of one socket of a box at [host]: ws://host:PORT/remote/command or
 * /remote/notification. The tree gives no URL for the boxes' WebSocket service; the port and paths
 * here are the ones the box stand-in serves ([LABOX_PORT] for LaBox boxes, [STB_PORT] for the
 * others).
 */
class WebSocketFactoryImpl(
    private val type: WebSocketClient.SocketType,
    private val host: String,
    private val isLabox: Boolean,
    private val okHttpClient: OkHttpClient,
) : WebSocketClient {

    @Volatile private var socket: WebSocket? = null
    @Volatile private var open = false

    val url: String
        get() = "ws://$host:${if (isLabox) LABOX_PORT else STB_PORT}/remote/" +
            if (type == WebSocketClient.SocketType.COMMAND) "command" else "notification"

    override fun open(listener: WebSocketListener) {
        socket = okHttpClient.newWebSocket(Request.Builder().url(url).build(), object : okhttp3.WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                open = true
                listener.onOpen(type)
            }
            override fun onMessage(webSocket: WebSocket, text: String) = listener.onMessage(type, text)
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                open = false
                listener.onFailure(type)
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                open = false
                listener.onClosed(type)
            }
        })
    }

    override fun isOpen(): Boolean = open

    override fun send(message: String) {
        socket?.send(message)
    }

    override fun close() {
        open = false
        socket?.close(1000, null)
        socket = null
    }

    companion object {
        const val LABOX_PORT = 7682
        const val STB_PORT = 7681
    }
}
