/*
 * Callbacks through which a remote link reports sent commands, opened connections, text error
 * messages and connection status changes.
 */
package app.remote

import model.RemoteControlModel
import remotecontrol.ConnectionStatus

interface RemoteControlListener  {
    fun onCommandSent(model: RemoteControlModel, command: RemoteControlCommand.Command)
    fun onConnectionOpened(model: RemoteControlModel)
    fun onCommandError(model: RemoteControlModel, message: String)

    fun onStatusChanged(connectionStatus: ConnectionStatus)
}
