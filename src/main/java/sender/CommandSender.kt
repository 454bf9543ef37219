package sender

import app.remote.RemoteControlCommand
import app.remote.RemoteControlListener
import model.RemoteControlModel

/**
 * The messages of the WebSocket protocol of one kind of box: the handshakes sent once both
 * sockets are open, the key messages, and the handling of what the box sends back.
 */
interface CommandSender {
    fun buildCommandHandshake(): String?
    fun buildNotificationHandshake(): String?
    fun buildCommandMessage(command: RemoteControlCommand.Command): String?
    fun handleCommandMessage(message: String, model: RemoteControlModel, listener: RemoteControlListener)
    fun handleNotificationMessage(message: String, model: RemoteControlModel, listener: RemoteControlListener, resendHandshake: () -> Unit)
}
