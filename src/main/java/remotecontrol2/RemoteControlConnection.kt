package remotecontrol2

import android.os.Handler
import app.remote.RemoteControlClient
import app.remote.RemoteControlClient2
import app.remote.RemoteControlCommand
import app.remote.RemoteControlListener
import app.remote.RemoteLink
import model.RemoteControlModel
import okhttp3.OkHttpClient
import remotecontrol.StbType

/**
 * The link to one box at a time. EVO boxes speak the raw TCP line protocol
 * ([RemoteControlClient]); the others the WebSocket protocol ([RemoteControlClient2]). Connecting
 * and sending run on [handler]'s thread, since the TCP client blocks while it connects.
 */
class RemoteControlConnection(
    private val listener: RemoteControlListener,
    private val handler: Handler,
    private val okHttpClient: OkHttpClient,
    private val deviceId: String,
    private val deviceName: String,
) {
    @Volatile private var link: RemoteLink? = null

    fun connect(model: RemoteControlModel) {
        val newLink = if (model.stbType == StbType.EVO) {
            RemoteControlClient(model, handler, listener)
        } else {
            RemoteControlClient2(model, okHttpClient, listener, deviceId, deviceName)
        }
        link = newLink
        handler.post { newLink.connect() }
    }

    fun disconnect() {
        val current = link ?: return
        link = null
        handler.post { current.disconnect() }
    }

    fun sendCommand(command: RemoteControlCommand) {
        val current = link ?: return
        handler.post { current.sendCommand(command) }
    }
}
