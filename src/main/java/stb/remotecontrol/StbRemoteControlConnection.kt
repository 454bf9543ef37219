/*
 * Binds to a remote-control service through an Android ServiceConnection and exposes its state as
 * LiveData: the discovered models, the connected model, and whether a service is bound.
 * startService binds once; when the binder arrives, the listener is attached, discovery starts,
 * and any model queued by addModel before binding is connected. Listener callbacks append models
 * not already in a shared list and post that list. disconnect unbinds, drops the service and posts
 * an emptied list.
 */
package stb.remotecontrol

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.slf4j.LoggerFactory
import app.remote.RemoteControlCommand
import remotecontrol.RemoteControlManager
import remotecontrol.RemoteControlService2
import remotecontrol.RemoteControlStore
import model.RemoteControlModel

class StbRemoteControlConnection(
    private val context: Context,
    private val actionBindRemoteControlService: String
) : RemoteControlStore {
    /**
     * Non-null from startService until disconnect, so it also stops a second bind.
     */
    private var connection: ServiceConnection? = null
    private var service: RemoteControlService2? = null
    private val modelList: MutableList<RemoteControlModel> = mutableListOf()
    private val modelsLiveData = MutableLiveData<List<RemoteControlModel>>()
    private val currentModelLiveData = MutableLiveData<RemoteControlModel>()
    private val connectedLiveData = MutableLiveData<Boolean>()
    /**
     * Holds only the latest model requested before binding, so a second early call replaces the
     * first.
     */
    private var pendingModel: RemoteControlModel? = null

    private fun postModels() {
        // postValue lets listener callbacks from any thread update observers, which are notified
        // on the main thread.
        modelsLiveData.postValue(modelList)
    }

    override val models: LiveData<List<RemoteControlModel>> get() {
        return modelsLiveData
    }

    override fun disconnect() {
        connection?.let {
            try {
                // unbindService throws IllegalArgumentException for a connection it does not know,
                // and the catch lets the cleanup below still run.
                context.unbindService(it)
            } catch (e: IllegalArgumentException) {

            }
            service = null
            modelList.clear()
            postModels()
        }
        // Clearing this lets a later startService bind again.
        connection = null
    }

    override fun addModel(remoteControlModel: RemoteControlModel) {
        // Without a bound service the model is kept until the connection is established
        service?.connect(remoteControlModel) ?: let {
            pendingModel = remoteControlModel
        }
    }

    override fun startService(serviceClass: Class<*>) {
        if (connection == null) {
            connection = object :
                ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                    // Any other binder type leaves the service null and posts no connected state.
                    if (binder is RemoteControlService2.LocalBinder) {
                        service = binder.setListener(getListener())
                        connectedLiveData.postValue(true)
                        service?.startDiscovery()
                        // A queued model is connected only after discovery has been started.
                        pendingModel?.let {
                            addModel(it)
                            pendingModel = null
                        }
                    }
                }

                // The binding stays registered after the service is lost, so the connection object
                // is kept.
                override fun onServiceDisconnected(name: ComponentName?) {
                    service = null
                    connectedLiveData.postValue(false)
                }
            }.also {
                val intent = Intent(context, serviceClass)
                intent.action = actionBindRemoteControlService
                context.bindService(intent, it, Context.BIND_AUTO_CREATE)
            }
        }
    }

    override val selectedModel: LiveData<RemoteControlModel> get() {
        return currentModelLiveData
    }

    override fun sendKey(command: RemoteControlCommand.Command) {
        // Each key goes out as a single RELEASE press, and with no bound service it is dropped.
        service?.sendCommand(
            RemoteControlCommand(
                command,
                RemoteControlCommand.PressType.RELEASE
            )
        )
    }

    private val listener = object : RemoteControlManager.RemoteControlManagerListener {
        override fun onModelFound(stbRemoteControl: RemoteControlModel) {
            // Duplicates are judged by RemoteControlModel equality, so an equal model found twice
            // is listed once.
            if (modelList.indexOf(stbRemoteControl) == -1) {
                modelList.add(stbRemoteControl)
                postModels()
            }
        }

        override fun onModelConnected(remoteControlModel: RemoteControlModel) {
            currentModelLiveData.postValue(remoteControlModel)
        }
    }

    fun getListener(): RemoteControlManager.RemoteControlManagerListener {
        return listener
    }


    companion object {
        private val logger = LoggerFactory.getLogger(StbRemoteControlConnection::class.java)
    }
}
