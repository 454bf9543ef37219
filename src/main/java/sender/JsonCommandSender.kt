/*
 * Builds and reads the JSON messages of the boxes' WebSocket protocol for the LABOX, STB7 and STB8
 * senders, which differ only in their protocol tag. Every outgoing message goes through message,
 * which writes protocol and type first. Incoming text goes through parse and is ignored when it is
 * not a JSON object.
 */
package sender

import app.remote.RemoteControlCommand
import app.remote.RemoteControlListener
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import model.RemoteControlModel

/**
 * The JSON messages the boxes' WebSocket service exchanges, tagged with the box [protocol]:
 * handshakes {"type":"handshake","socket":..,"deviceId":..,"deviceName":..}, keys
 * {"type":"key","key":<command code>}; the box acknowledges keys with {"type":"ack","key":..} on
 * the command socket and sends {"type":"power","on":..}, {"type":"source","source":..} and
 * {"type":"handshake_required"} on the notification socket.
 */
abstract class JsonCommandSender(
    private val protocol: String,
    private val deviceId: String,
    private val deviceName: String,
) : CommandSender {

    /**
     * fill adds the fields of one message type after protocol and type. For example, with protocol
     * "stb7", the key message comes out as {"protocol":"stb7","type":"key","key":...}.
     */
    private fun message(type: String, fill: JsonObject.() -> Unit = {}): String =
        JsonObject().apply {
            addProperty("protocol", protocol)
            addProperty("type", type)
            fill()
        }.toString()

    private fun handshake(socket: String) = message("handshake") {
        addProperty("socket", socket)
        addProperty("deviceId", deviceId)
        addProperty("deviceName", deviceName)
    }

    override fun buildCommandHandshake(): String? = handshake("command")

    override fun buildNotificationHandshake(): String? = handshake("notification")

    override fun buildCommandMessage(command: RemoteControlCommand.Command): String? =
        message("key") { addProperty("key", command.commandCode) }

    override fun handleCommandMessage(message: String, model: RemoteControlModel, listener: RemoteControlListener) {
        val json = parse(message) ?: return
        // Only ack and error replies reach the listener. An ack whose key maps to no known command
        // is dropped.
        if (json.get("type")?.asString == "ack") {
            RemoteControlCommand.Command.fromCode(json.get("key")?.asString.orEmpty())?.let {
                listener.onCommandSent(model, it)
            }
        } else if (json.get("type")?.asString == "error") {
            listener.onCommandError(model, json.get("message")?.asString.orEmpty())
        }
    }

    override fun handleNotificationMessage(message: String, model: RemoteControlModel, listener: RemoteControlListener, resendHandshake: () -> Unit) {
        val json = parse(message) ?: return
        when (json.get("type")?.asString) {
            "power" -> {
                // A power message without "on" is ignored, and the listener hears only of a
                // change, so a repeated identical state sends nothing.
                val on = json.get("on")?.asBoolean ?: return
                if (model.isPowerOn != on) {
                    model.setPowerOff(!on)
                    listener.onConnectionOpened(model)
                }
            }
            "handshake_required" -> resendHandshake()
        }
    }

    private fun parse(message: String): JsonObject? =
        try {
            // Returns null instead of throwing for malformed JSON or for a value that is not an
            // object, such as an array, so a bad frame is simply skipped.
            JsonParser.parseString(message).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: RuntimeException) {
            null
        }
}
