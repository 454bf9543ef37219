package websocket

/**
 * One WebSocket of the link to a box: the command socket or the notification socket.
 */
interface WebSocketClient {
    enum class SocketType { COMMAND, NOTIFICATION }

    fun open(listener: WebSocketListener)
    fun isOpen(): Boolean
    fun send(message: String)
    fun close()
}
