/*
 * An Android bound service that gives clients in the same process access to one
 * RemoteControlManager. onCreate builds the manager from the wrapper that a subclass supplies, and
 * onDestroy releases it. A client binds, calls LocalBinder.setListener to register its listener
 * and receive the service, and then calls connect, startDiscovery or sendCommand, which pass
 * straight to the manager.
 */
package remotecontrol

import android.app.Service
import android.content.Intent
import android.os.Binder
import app.remote.RemoteControlCommand
import model.RemoteControlModel
import org.slf4j.LoggerFactory

abstract class RemoteControlService2 : Service() {

    private lateinit var remoteControlManager: RemoteControlManager

    /**
     * Each bind returns a new binder, but every binder works on the same manager.
     */
    override fun onBind(intent: Intent): LocalBinder {
        return LocalBinder()
    }

    fun connect(remoteControlModel: RemoteControlModel) {
        remoteControlManager.connect(remoteControlModel)
    }

    fun sendCommand(remoteControlCommand: RemoteControlCommand) {
        remoteControlManager.sendCommand(remoteControlCommand)
    }

    fun startDiscovery() {
        remoteControlManager.startDiscovery()
    }

    override fun onCreate() {
        super.onCreate()
        remoteControlManager = RemoteControlManager(createRemoteControlWrapper())
    }

    override fun onDestroy() {
        super.onDestroy()
        remoteControlManager.release()
    }

    abstract fun createRemoteControlWrapper(): RemoteControlWrapper

    inner class LocalBinder : Binder() {
        /**
         * Call this before connect or startDiscovery, because the manager's callbacks use this
         * listener and it is lateinit until set.
         */
        fun setListener(remoteControlManagerListener: RemoteControlManager.RemoteControlManagerListener): RemoteControlService2 {
            remoteControlManager.setListener(remoteControlManagerListener)
            return this@RemoteControlService2
        }

    }

    companion object {
        private val log = LoggerFactory.getLogger(RemoteControlService2::class.java)
    }
}
