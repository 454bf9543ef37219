/*
 * Finds set-top boxes on the network and keeps one remote-control connection open, reporting both
 * to a single listener. startDiscovery runs BoxDiscoveryManager and turns each active box it finds
 * into a RemoteControlModel for the listener, and a task on the background handler stops discovery
 * 5000 ms later. connect closes any earlier connection, marks the new model CONNECTING and hands
 * it to a lazily created RemoteControlConnection. That connection reports back through
 * remoteListener, which updates the stored model and notifies the listener again. setListener must
 * come before connect, discovery results or status callbacks, because the listener is lateinit.
 */
package remotecontrol

import android.os.Handler
import android.os.HandlerThread
import app.remote.RemoteControlCommand
import app.remote.RemoteControlListener
import box.discovery.BoxDiscoveryManager
import model.RemoteControlModel
import remotecontrol2.RemoteControlConnection
import discovery.DiscoveryLog
import org.slf4j.LoggerFactory

class RemoteControlManager(private val wrapper: RemoteControlWrapper) {

    private val discovery = BoxDiscoveryManager(wrapper.application)
    /**
     * One shared Runnable instance, so removeCallbacks can cancel exactly the timeout that
     * startDiscovery posted.
     */
    private val discoveryTimeoutTask = Runnable { discovery.stopDiscovery() }

    /**
     * Set by connect and never cleared here, so later status callbacks update whichever model was
     * passed to connect last.
     */
    private var connectedModel: RemoteControlModel? = null

    val model : RemoteControlModel?
        get() = connectedModel

    private lateinit var remoteControlManagerListener: RemoteControlManagerListener
    /**
     * A background HandlerThread started on first use. It is passed to the connection and also
     * runs the discovery timeout.
     */
    private val backgroundHandler: Handler by lazy {
        val handlerThread = HandlerThread("${RemoteControlConnection::class.java.simpleName} HandlerThread")
        handlerThread.start()
        Handler(handlerThread.looper)
    }
    /**
     * Because this is lazy, it is built on the first connect, sendCommand or release, when
     * remoteListener (declared below) has already been initialized.
     */
    private val interactor: RemoteControlConnection by lazy {
        RemoteControlConnection(
            remoteListener,
            backgroundHandler,
            wrapper.okHttpClient, wrapper.deviceId, wrapper.deviceName
        )
    }


    fun release() {
        // Cancels the pending timeout and then runs it at once, so discovery stops now instead of
        // after the delay.
        backgroundHandler.removeCallbacks(discoveryTimeoutTask)
        discoveryTimeoutTask.run()
        interactor.disconnect()
        // Disconnect is called before the looper quits, so that call still has a live handler
        // thread.
        backgroundHandler.looper.quitSafely()
    }

    fun connect(remoteControlModel: RemoteControlModel) {
        // Only one connection at a time: the previous model is disconnected before connectedModel
        // is replaced.
        if (connectedModel != null) {
            interactor.disconnect()
        }
        connectedModel = remoteControlModel
        remoteControlModel.connectionState = RemoteControlModel.ConnectionState.CONNECTING
        DiscoveryLog.logConnecting(remoteControlModel.ipAddress)
        // The listener first sees the model in CONNECTING state and is notified again when the
        // connection reports a status.
        remoteControlManagerListener.onModelConnected(remoteControlModel)
        interactor.connect(remoteControlModel)
    }

    fun sendCommand(remoteControlCommand: RemoteControlCommand) {
        interactor.sendCommand(remoteControlCommand)
    }

    interface RemoteControlManagerListener {
        fun onModelFound(model: RemoteControlModel)
        fun onModelConnected(model: RemoteControlModel)
    }

    fun startDiscovery() {
        // Clears a timeout from an earlier call, so the old timer cannot end this new discovery
        // run early.
        backgroundHandler.removeCallbacks(discoveryTimeoutTask)
        discovery.startDiscovery(object : BoxDiscoveryManager.DiscoveryListener {
            override fun onBoxFound(stbType: StbType, ipAddress: String, boxDiscoveryMethod: BoxDiscoveryManager.DiscoveryType) {
                if (stbType.isActive) {
                    val result = RemoteControlModel(ipAddress, stbType, ipAddress )
                    DiscoveryLog.logDiscovered(boxDiscoveryMethod.name, result.name)
                    remoteControlManagerListener.onModelFound(result)
                } else {
                    DiscoveryLog.logDiscoveryStatus(boxDiscoveryMethod.name, "inactive")
                }
            }

            // Discovery keeps reporting boxes until it is stopped, for example by the timeout
            // task.
            override fun shouldContinue(): Boolean = discovery.isActive()
        })
        // Discovery is stopped again after five seconds
        backgroundHandler.postDelayed(discoveryTimeoutTask, 5000)
    }

    fun setListener(remoteControlManagerListener: RemoteControlManagerListener) {
        this.remoteControlManagerListener = remoteControlManagerListener
    }


    /**
     * Receives callbacks from RemoteControlConnection. Command results are only logged, while
     * connection events reach the listener.
     */
    private val remoteListener = object : RemoteControlListener {
        override fun onCommandSent(model: RemoteControlModel, command: RemoteControlCommand.Command) {
            DiscoveryLog.logCommandSent(model.ipAddress, command.name)
        }

        override fun onConnectionOpened(model: RemoteControlModel) {
            // Forwards the model supplied by the connection and does not change its
            // connectionState.
            remoteControlManagerListener.onModelConnected(model)
        }

        override fun onCommandError(model: RemoteControlModel, errorMessage: String) {
            DiscoveryLog.logCommandError(model.ipAddress, errorMessage)
        }

        // Only CONNECTED and CONNECTION_ERROR_STB change connectionState. Every other status is
        // only logged, so the model stays in CONNECTING.
        override fun onStatusChanged(externalConnectionStatus: ConnectionStatus) {
            when (externalConnectionStatus) {
                ConnectionStatus.CONNECTED -> {
                    connectedModel?.let {
                        it.connectionState = RemoteControlModel.ConnectionState.CONNECTED
                        DiscoveryLog.logConnectionStatus("connected", "isPowerOn:${it.isPowerOn}", it.ipAddress)

                    }
                    remoteControlManagerListener.onModelConnected(connectedModel!!)

                }
                ConnectionStatus.CONNECTION_ERROR_STB -> {
                    connectedModel?.let {
                        it.connectionState = RemoteControlModel.ConnectionState.ERROR
                        DiscoveryLog.logConnectionStatus("error_stb", "isPowerOn:${it.isPowerOn}", it.ipAddress)
                        remoteControlManagerListener.onModelConnected(connectedModel!!)
                    }

                }
                else -> DiscoveryLog.logOtherStatus("error_other", externalConnectionStatus.name)
            }
        }

    }

    companion object ManagerCompanion {
        private val log = LoggerFactory.getLogger(RemoteControlManager::class.java)
    }

}
