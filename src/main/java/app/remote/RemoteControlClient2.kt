/*
 * Connects to a device over two WebSockets, one for commands and one for notifications, and
 * reports results to a RemoteControlListener. connect() closes any old sockets, builds new ones
 * for remoteControlModel.address and starts advanceState. advanceState opens the command socket
 * first, then the notification socket, and each later step runs from the earlier socket's onOpen
 * callback. Once both are open it reports CONNECTED and sends the handshakes. A CommandSender
 * chosen by stbType builds each outgoing payload and parses each incoming message, so this class
 * holds only the sockets and the connection state.
 */
package app.remote

import sender.CommandSender
import sender.LaboxCommandSender
import sender.Stb7CommandSender
import sender.Stb8CommandSender
import okhttp3.OkHttpClient
import websocket.WebSocketClient
import websocket.WebSocketFactoryImpl
import websocket.WebSocketListener
import model.RemoteControlModel
import java.util.Timer
import org.slf4j.LoggerFactory
import remotecontrol.ConnectionStatus
import remotecontrol.StbType

class RemoteControlClient2 internal constructor(
    private val remoteControlModel: RemoteControlModel,
    private val okHttpClient: OkHttpClient,
    private val remoteControlCommandListener: RemoteControlListener,
    deviceId: String,
    deviceName: String,
) : RemoteLink {

    companion object {
        private val LOG = LoggerFactory.getLogger(RemoteControlClient2::class.java)
    }

    /**
     * Created again by each connect(). Being lateinit, reading it before the first connect()
     * throws UninitializedPropertyAccessException, so advanceState and sendRawMessage need
     * connect() to have run.
     */
    private lateinit var commandWebSocket: WebSocketClient
    private lateinit var notificationWebSocket: WebSocketClient

    /**
     * Steps walked by advanceState. The *_CONNECTED and *_CNX_FAILED values pass straight on to
     * another state, and only CONNECTED, CONNECTION_ERROR and the two not-responding values reach
     * the listener.
     */
    private enum class ConnectionState {
        COMMAND_WS_CONNECTION,
        COMMAND_WS_CONNECTED,
        COMMAND_WS_CNX_FAILED,
        NOTIFICATION_WS_CONNECTION,
        NOTIFICATION_WS_CONNECTED,
        NOTIFICATION_WS_CNX_FAILED,
        CONNECTED,
        CONNECTION_ERROR,
        SESSION_STATUS_NOT_RESPONDING,
        STB_IS_NOT_RESPONDING
    }

    /**
     * Passed to WebSocketFactoryImpl, so both sockets are built with the same LABOX flag.
     */
    private fun isLaboxDevice(): Boolean {
        return when (remoteControlModel.stbType) {
            StbType.LABOX -> true
            else -> false
        }
    }

    /**
     * Chosen once from stbType; the when lists every StbType value, so adding a type will not
     * compile until a sender is added here. EVO boxes are driven by the TCP RemoteControlClient.
     */
    private var commandSender: CommandSender = when (remoteControlModel.stbType) {
        StbType.STB8 -> Stb8CommandSender(deviceId, deviceName)
        StbType.STB7 -> Stb7CommandSender(deviceId, deviceName)
        StbType.LABOX -> LaboxCommandSender(deviceId, deviceName)
        // error() throws IllegalStateException here, so constructing this class with an EVO model
        // fails at once.
        StbType.EVO -> error("EVO boxes use the TCP client")
    }

    /**
     * Mirrors the last status given to onStatusChanged in advanceState, and stays unset until a
     * connection succeeds or fails.
     */
    private lateinit var externalConnectionStatus: ConnectionStatus

    /**
     * Set before the state's action runs, so nested calls leave it at the last state reached. For
     * example, it ends at CONNECTED when both sockets were already open.
     */
    private lateinit var internalState: ConnectionState

    /**
     * A null from the sender means no handshake is sent.
     */
    private fun sendCommandHandshake() {
        commandSender.buildCommandHandshake()?.let { sendRawMessage(it) }
    }

    /**
     * Like the command handshake, this goes out through sendRawMessage, which means on the command
     * socket.
     */
    private fun sendNotificationHandshake() {
        commandSender.buildNotificationHandshake()?.let { sendRawMessage(it) }
    }

    /**
     * Recurses through the pass-through states. With both sockets already open,
     * COMMAND_WS_CONNECTION runs COMMAND_WS_CONNECTED, NOTIFICATION_WS_CONNECTION,
     * NOTIFICATION_WS_CONNECTED and CONNECTED in one call chain. When a socket has to be opened,
     * the chain stops and resumes from that socket's onOpen or onFailure.
     */
    private fun advanceState(state: ConnectionState) {
        internalState = state
        when (state) {
            // A failure on either socket collapses into CONNECTION_ERROR, so the listener sees the
            // same status whichever socket failed.
            ConnectionState.COMMAND_WS_CNX_FAILED -> {
                advanceState(ConnectionState.CONNECTION_ERROR)
            }

            ConnectionState.NOTIFICATION_WS_CNX_FAILED -> {
                advanceState(ConnectionState.CONNECTION_ERROR)
            }

            ConnectionState.COMMAND_WS_CONNECTION -> {
                // Reuses an open socket instead of opening it again.
                if (!commandWebSocket.isOpen()) {
                    commandWebSocket.open(object : WebSocketListener {
                        // Closing moves no state; only open and failure do.
                        override fun onClosed(type: WebSocketClient.SocketType) {}

                        override fun onFailure(type: WebSocketClient.SocketType) {
                            advanceState(ConnectionState.COMMAND_WS_CNX_FAILED)
                        }

                        override fun onMessage(type: WebSocketClient.SocketType, message: String) {
                            handleCommandMessage(message)
                        }

                        override fun onOpen(type: WebSocketClient.SocketType) {
                            advanceState(ConnectionState.COMMAND_WS_CONNECTED)
                        }
                    })
                } else {
                    advanceState(ConnectionState.COMMAND_WS_CONNECTED)
                }
            }

            // The notification socket is started only after the command socket has opened, so a
            // command-socket failure never opens it.
            ConnectionState.COMMAND_WS_CONNECTED -> {
                advanceState(ConnectionState.NOTIFICATION_WS_CONNECTION)
            }

            ConnectionState.NOTIFICATION_WS_CONNECTION -> {
                if (!notificationWebSocket.isOpen()) {
                    notificationWebSocket.open(object : WebSocketListener {
                        override fun onClosed(type: WebSocketClient.SocketType) {}

                        override fun onFailure(type: WebSocketClient.SocketType) {
                            advanceState(ConnectionState.NOTIFICATION_WS_CNX_FAILED)
                        }

                        override fun onMessage(type: WebSocketClient.SocketType, message: String) {
                            handleNotificationMessage(message)
                        }

                        override fun onOpen(type: WebSocketClient.SocketType) {
                            advanceState(ConnectionState.NOTIFICATION_WS_CONNECTED)
                        }
                    })
                } else {
                    advanceState(ConnectionState.NOTIFICATION_WS_CONNECTED)
                }
            }

            ConnectionState.NOTIFICATION_WS_CONNECTED -> {
                advanceState(ConnectionState.CONNECTED)
            }

            // Status is reported before the handshakes, and the notification handshake is sent
            // before the command handshake.
            ConnectionState.CONNECTED -> {
                externalConnectionStatus = ConnectionStatus.CONNECTED
                remoteControlCommandListener.onStatusChanged(ConnectionStatus.CONNECTED)
                // Handshake
                sendNotificationHandshake()
                sendCommandHandshake()
            }

            ConnectionState.CONNECTION_ERROR -> {
                externalConnectionStatus = ConnectionStatus.CONNECTION_ERROR_STB
                remoteControlCommandListener.onStatusChanged(ConnectionStatus.CONNECTION_ERROR_STB)
            }

            // Both not-responding states give the listener the same STB_NOT_RESPONDING status.
            ConnectionState.SESSION_STATUS_NOT_RESPONDING, ConnectionState.STB_IS_NOT_RESPONDING -> {
                externalConnectionStatus = ConnectionStatus.STB_NOT_RESPONDING
                remoteControlCommandListener.onStatusChanged(ConnectionStatus.STB_NOT_RESPONDING)
            }
        }
    }

    private fun handleCommandMessage(message: String) {
        // Receives the model and listener so the sender can update the model and report results
        // itself.
        commandSender.handleCommandMessage(message, remoteControlModel, remoteControlCommandListener)
    }

    private fun handleNotificationMessage(message: String) {
        // The sender also gets sendCommandHandshake, so it can send the command handshake again in
        // response to a notification.
        commandSender.handleNotificationMessage(message, remoteControlModel, remoteControlCommandListener, this::sendCommandHandshake)
    }

    /**
     * When the command socket is closed, the payload is not queued but dropped, and it is reported
     * through onCommandError with its text.
     */
    private fun sendRawMessage(payLoad: String) {
        if (commandWebSocket.isOpen()) {
            commandWebSocket.send(payLoad)
        } else {
            remoteControlCommandListener.onCommandError(remoteControlModel, "WebSocket is not open : cannot send $payLoad")
        }
    }

    override fun sendCommand(remoteControlCommand: RemoteControlCommand) {
        // Only cmd reaches the sender. A null from buildCommandMessage sends nothing and reports
        // no error.
        commandSender.buildCommandMessage(remoteControlCommand.cmd)?.let { sendRawMessage(it) }
    }

    override fun connect() {
        // Closing first means a repeated connect() drops the old sockets before replacing them.
        disconnect()
        commandWebSocket = WebSocketFactoryImpl(WebSocketClient.SocketType.COMMAND,
            remoteControlModel.address,
            isLaboxDevice(),
            okHttpClient)
        notificationWebSocket = WebSocketFactoryImpl(WebSocketClient.SocketType.NOTIFICATION,
            remoteControlModel.address,
            isLaboxDevice(),
            okHttpClient)
        advanceState(ConnectionState.COMMAND_WS_CONNECTION)
    }

    private var timer = Timer()

    /**
     * Skips any socket not yet created, so it can be called before connect(). It changes no state
     * and notifies no listener.
     */
    override fun disconnect() {
        if (::commandWebSocket.isInitialized){
            commandWebSocket.close()
        }
        if (::notificationWebSocket.isInitialized){
            notificationWebSocket.close()
        }
    }
}
