/*
 * Contract for a holder of remote-control state: exposes the known and selected models as LiveData
 * and forwards keys and disconnects.
 */
package remotecontrol

import androidx.lifecycle.LiveData
import app.remote.RemoteControlCommand
import model.RemoteControlModel

interface RemoteControlStore {

    val models: LiveData<List<RemoteControlModel>>

    val selectedModel: LiveData<RemoteControlModel>

    fun sendKey(key: RemoteControlCommand.Command)

    fun addModel(it: RemoteControlModel)

    fun disconnect()

    fun startService(serviceClass: Class<*>)
}
