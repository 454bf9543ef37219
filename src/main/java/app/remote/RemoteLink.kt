/*
 * Operations a remote link offers: connect, disconnect, and sending one command.
 */
package app.remote

interface RemoteLink {
    fun connect()
    fun disconnect()
    fun sendCommand(remoteControlCommand: RemoteControlCommand)
}
