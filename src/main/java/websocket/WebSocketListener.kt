package websocket

/**
 * Events of a [WebSocketClient], each tagged with the socket they come from.
 */
interface WebSocketListener {
    fun onOpen(type: WebSocketClient.SocketType)
    fun onMessage(type: WebSocketClient.SocketType, message: String)
    fun onFailure(type: WebSocketClient.SocketType)
    fun onClosed(type: WebSocketClient.SocketType)
}
