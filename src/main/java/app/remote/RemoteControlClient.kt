/*
 * Connects to a device over two socket channels and sends key presses to it as numeric codes,
 * driven by a recursive state machine in handleState. connect() opens the command channel, then
 * the info channel, whose InfoReader passes messages to socketListener; the chain then blocks
 * until a four-field info message fills deviceInfo and notifies infoLock. Once that message
 * arrives, a SocketCommandThread is started on the command channel and EchoTimer begins periodic
 * keep-alives. If no info message arrives on the first attempt, the command channel is reopened
 * once, and a second miss reports an error. Incoming messages update power and source state,
 * reader errors count echo timeouts, and disconnect() stops both readers before closing both
 * channels.
 */
package app.remote

import android.os.Handler
import model.RemoteControlModel
import app.socket.CommandListener
import app.socket.CommandResponse
import app.socket.InfoReader
import app.socket.SocketCommandThread
import app.socket.SocketConnector
import remotecontrol.ConnectionStatus
import java.io.IOException
import java.nio.channels.SocketChannel

class RemoteControlClient(
    private val remoteControlModel: RemoteControlModel,
    private val handler: Handler,
    private val remoteControlCommandListener: RemoteControlListener
) : RemoteLink {

    /**
     * Set at the start of every handleState call; onError acts only while this is CONNECTED, and
     * the TRAME_WAITING branch re-checks it after its wait.
     */
    private lateinit var internalState: ConnectionState
    /**
     * Assigned before every move to CONNECTION_ERROR, because that branch reports this value to
     * the listener; being lateinit, it must be set before that branch runs.
     */
    private lateinit var externalStatus: ConnectionStatus

    /**
     * Updated from info responses and STP messages and compared with the model's value, so the
     * listener hears only about changes.
     */
    private var powerOff: Boolean = false
    /**
     * Flipped on every mute command; it picks which press code the next mute sends.
     */
    private var muted: Boolean = false
    /**
     * A non-null value means an info response has arrived; waitForDeviceInfo tests it and
     * disconnect clears it.
     */
    private var deviceInfo: String? = null

    private var commandChannel: SocketChannel? = null
    private var infoChannel: SocketChannel? = null

    private var infoReader: InfoReader? = null
    private var commandReader: SocketCommandThread? = null

    /**
     * Incremented only on ECHO_TIMEOUT_ERROR while connected; a count above 1 sends the client to
     * CONNECTION_ERROR.
     */
    private var echoTimeouts = 0
    /**
     * Set to 1 by a fresh connect and incremented by a retry, so a failed info wait retries once:
     * 1, then retry to 2, then error.
     */
    private var connectAttempts = -1

    private val echoTimer = EchoTimer()
    /**
     * Monitor that socketListener notifies after parsing an info response, which wakes
     * waitForDeviceInfo.
     */
    private val infoLock = Object()

    /**
     * Last source reported by an STW message or an info payload; sendCommand drops channel keys
     * unless this equals "Television".
     */
    private var currentSource: String = ""

    // Key codes sent to the device for each supported command
    private val codeMap: HashMap<RemoteControlCommand.Command, Int> =
        object : HashMap<RemoteControlCommand.Command, Int>() {
            init {
                put(RemoteControlCommand.Command.POWER, 5)
                put(RemoteControlCommand.Command.HOME, 6)
                put(RemoteControlCommand.Command.GO_UP, 7)
                put(RemoteControlCommand.Command.CHANNEL_UP, 11)
                put(RemoteControlCommand.Command.GO_LEFT, 8)
                put(RemoteControlCommand.Command.OK, 9)
                put(RemoteControlCommand.Command.GO_RIGHT, 10)
                put(RemoteControlCommand.Command.GO_DOWN, 11)
                put(RemoteControlCommand.Command.CHANNEL_DOWN, 7)
                put(RemoteControlCommand.Command.BACK, 12)
                put(RemoteControlCommand.Command.BACKWARD, 13)
                put(RemoteControlCommand.Command.PLAY_PAUSE, 14)
                put(RemoteControlCommand.Command.FORWARD, 15)
                put(RemoteControlCommand.Command.VOLUME_LESS, 16)
                put(RemoteControlCommand.Command.VOLUME_MUTE, 16)
                put(RemoteControlCommand.Command.RECORD, 17)
                put(RemoteControlCommand.Command.VOLUME_MORE, 18)
                put(RemoteControlCommand.Command.KEYBOARD_1, 19)
                put(RemoteControlCommand.Command.KEYBOARD_2, 20)
                put(RemoteControlCommand.Command.KEYBOARD_3, 21)
                put(RemoteControlCommand.Command.KEYBOARD_4, 22)
                put(RemoteControlCommand.Command.KEYBOARD_5, 23)
                put(RemoteControlCommand.Command.KEYBOARD_6, 24)
                put(RemoteControlCommand.Command.KEYBOARD_7, 25)
                put(RemoteControlCommand.Command.KEYBOARD_8, 26)
                put(RemoteControlCommand.Command.KEYBOARD_9, 27)
                put(RemoteControlCommand.Command.KEYBOARD_0, 28)
            }
        }

    /**
     * Steps of the connect chain; CONNECT_SOCKET_OK only forwards to TRAME_WAITING, and
     * COMMAND_FAILURE falls into handleState's empty else branch.
     */
    private enum class ConnectionState {
        CONNECT_SOCKET_COMMAND,
        CONNECT_SOCKET_COMMAND_RETRY,
        CONNECT_SOCKET_INFORMATION,
        CONNECT_SOCKET_OK,
        TRAME_WAITING,
        CONNECTED,
        CONNECTION_ERROR,
        COMMAND_FAILURE
    }

    /**
     * Returns only after the whole recursive chain finishes, including the blocking socket
     * connects, the sleeps and the info wait of up to six seconds.
     */
    override fun connect() = handleState(ConnectionState.CONNECT_SOCKET_COMMAND)

    /**
     * Records the state and then runs its branch, which usually calls handleState for the next
     * state, so a whole connection attempt is one nested call chain on the caller's thread.
     */
    private fun handleState(state: ConnectionState) {
        this.internalState = state
        when (state) {
            ConnectionState.CONNECT_SOCKET_COMMAND -> {
                // Resetting to 1 here gives every fresh connect exactly one retry.
                connectAttempts = 1
                try {
                    commandChannel = SocketConnector.connect(
                        remoteControlModel.address,
                        60000,
                        10000
                    )
                    // The chain continues only when a channel comes back; a null result ends it
                    // with the state left at CONNECT_SOCKET_COMMAND and nothing reported.
                    commandChannel?.let {
                        try {
                            Thread.sleep(500)
                        } catch (ignore: InterruptedException) {
                        }
                        handleState(ConnectionState.CONNECT_SOCKET_INFORMATION)
                    }
                } catch (ignore: Exception) {
                    disconnect()
                    externalStatus = ConnectionStatus.CONNECTION_ERROR_STB
                    handleState(ConnectionState.CONNECTION_ERROR)
                }
            }
            ConnectionState.CONNECT_SOCKET_COMMAND_RETRY -> {
                connectAttempts++
                try {
                    // The old channel is closed first; close errors are ignored so that the
                    // reconnect still runs.
                    commandChannel?.apply {
                        try {
                            close()
                        } catch (ignore: IOException) {
                        }
                    }
                    commandChannel = SocketConnector.connect(
                        remoteControlModel.address,
                        60000,
                        10000
                    )
                    // The retry skips the info channel: the InfoReader from the first attempt
                    // keeps running, and the chain goes straight back to waiting for info.
                    commandChannel?.let { handleState(ConnectionState.CONNECT_SOCKET_OK) }
                } catch (ignore: Exception) {
                    disconnect()
                    externalStatus = ConnectionStatus.CONNECTION_ERROR_STB
                    handleState(ConnectionState.CONNECTION_ERROR)
                }
            }
            ConnectionState.CONNECT_SOCKET_INFORMATION -> {
                try {
                    infoChannel = SocketConnector.connect(
                        remoteControlModel.address,
                        60000,
                        10000
                    )
                    // This reader is the only source of info responses, so without it
                    // waitForDeviceInfo can only time out.
                    infoReader = InfoReader(infoChannel, socketListener)
                    infoReader!!.start()
                    try {
                        Thread.sleep(1000)
                    } catch (ignore: InterruptedException) {
                    }
                    handleState(ConnectionState.CONNECT_SOCKET_OK)
                } catch (ignore: Exception) {
                    disconnect()
                    externalStatus = ConnectionStatus.CONNECTION_ERROR_STB
                    handleState(ConnectionState.CONNECTION_ERROR)
                }
            }
            ConnectionState.CONNECT_SOCKET_OK -> handleState(ConnectionState.TRAME_WAITING)
            ConnectionState.TRAME_WAITING -> {
                val v = waitForDeviceInfo()
                // Continues only if no other handleState call, e.g. another connect(), changed the
                // state during the wait.
                if (internalState == ConnectionState.TRAME_WAITING) {
                    if (v) {
                        // The command reader starts only after device info arrives; until then
                        // sendCommands does nothing because commandReader is null.
                        commandReader = SocketCommandThread(commandChannel!!, socketListener)
                        commandReader?.start()
                        handleState(ConnectionState.CONNECTED)
                    } else {
                        // With connectAttempts at 1, a miss leads to a retry; after the retry it
                        // is 2, and a second miss ends in CONNECTION_ERROR.
                        if (connectAttempts > 1) {
                            disconnect()
                            externalStatus = ConnectionStatus.CONNECTION_ERROR_STB
                            handleState(ConnectionState.CONNECTION_ERROR)
                        } else {
                            handleState(ConnectionState.CONNECT_SOCKET_COMMAND_RETRY)
                        }
                    }
                }
            }
            ConnectionState.CONNECTED -> {
                // Starts keep-alive scheduling before the listener is told about the connection.
                echoTimer.enable()
                externalStatus = ConnectionStatus.CONNECTED
                remoteControlCommandListener.onStatusChanged(externalStatus)
            }
            ConnectionState.CONNECTION_ERROR -> {
                // Reports an error with an empty message, then the status that was set before this
                // state was entered.
                remoteControlCommandListener.onCommandError(remoteControlModel, "")
                remoteControlCommandListener.onStatusChanged(externalStatus)
            }
            else -> {
            }
        }
    }

    private val socketListener: CommandListener = object : CommandListener {
        // Four-field messages are info responses that set deviceInfo, power and source and wake
        // the waiting connect chain; all other messages go to parseCommand.
        override fun onMessage(command: String, timeout: Int) {
            // Only messages tagged with this timeout are handled; all others are ignored.
            if (timeout == 60000) {
                // For example, "a,b,c,d" counts as an info response, while "STP1" goes to
                // parseCommand.
                if (hasFourFields(command)) {
                    val response = CommandResponse.parse(command)
                    if (response != null) {
                        this@RemoteControlClient.deviceInfo = response.extra()
                        this@RemoteControlClient.powerOff = response.isSuccess
                        currentSource = response.payload()
                        if (remoteControlModel.powerOff != this@RemoteControlClient.powerOff) {
                            remoteControlModel.setPowerOff(this@RemoteControlClient.powerOff)
                            remoteControlCommandListener.onConnectionOpened(remoteControlModel)
                        }
                        // deviceInfo is set before the notify, so the woken waiter sees it; if
                        // parsing returns null, there is no notify and the waiter times out.
                        synchronized(infoLock) { infoLock.notify() }
                    }
                } else {
                    parseCommand(command)
                }
            }
        }

        override fun onError(
            timeout: Int,
            type: CommandListener.ErrorType,
            errorMessage: String?
        ) {
            // Errors are ignored unless the client is connected.
            if (internalState == ConnectionState.CONNECTED) {
                if (type == CommandListener.ErrorType.ECHO_TIMEOUT_ERROR)
                    echoTimeouts++
                if (
                    type == CommandListener.ErrorType.ECHO_TIMEOUT_ERROR
                    || type == CommandListener.ErrorType.COMMAND_READ_IO_ERROR
                ) {
                    // This three-second pause blocks whichever thread reported the error before
                    // the state changes.
                    try {
                        Thread.sleep(3000)
                    } catch (ignore: InterruptedException) {
                    }
                }
                // The first echo timeout gives a count of 1 and goes to COMMAND_FAILURE, which
                // does nothing; the second gives 2 and ends in CONNECTION_ERROR with the timeout
                // status. A read IO error alone leaves the count unchanged.
                if (echoTimeouts > 1) {
                    this@RemoteControlClient.externalStatus = ConnectionStatus.CONNECTION_ERROR_TIMEOUT
                    handleState(ConnectionState.CONNECTION_ERROR)
                } else
                    handleState(ConnectionState.COMMAND_FAILURE)
            }
        }
    }

    /**
     * Empty fields count too: ",,," splits into four segments and returns true.
     */
    private fun hasFourFields(command: String): Boolean {
        val segments = command.split(",")
        return segments.size >= 4
    }

    private fun parseCommand(message: String) {
        // "RB" tears down the channels without changing internalState or reporting a status.
        if (message == "RB") {
            disconnect()
        } else if (message.startsWith("STP")) { // Power
            // "1" means on and "0" means off; any other suffix keeps the previous powerOff, but
            // the comparison with the model still runs.
            val cmd = message.substring(3)
            when (cmd) {
                "1" -> {
                    powerOff = false
                }
                "0" -> {
                    powerOff = true
                }
            }
            if (remoteControlModel.powerOff != powerOff) {
                remoteControlModel.setPowerOff(powerOff)
                remoteControlCommandListener.onConnectionOpened(remoteControlModel)
            }
        } else if (message.startsWith("STW")) { // Source
            // The rest of the message becomes the source verbatim: "STWTelevision" gives
            // "Television", which enables channel keys.
            val newSource = message.substring(3)
            currentSource = newSource
        } else if (message.startsWith("STVRC")) {
            // No action taken
        } else if (message.startsWith("STVSP")) {
            // No action taken
        }
    }

   @Suppress("SameParameterValue")
   private fun sendCommands(commands: Array<String>, skippable: Boolean, remoteControlCommand: RemoteControlCommand? = null) {
        echoTimer.cancelPending()
        commandReader?.also {
            if (it.sendCommands(commands, skippable)) {
                echoTimer.scheduleKeepAlive()
                if (remoteControlCommand != null) {
                    remoteControlCommandListener.onCommandSent(remoteControlModel, remoteControlCommand.cmd)
                }
            }
        }
    }

    override fun sendCommand(remoteControlCommand: RemoteControlCommand) {

        val cmd = codeMap[remoteControlCommand.cmd]

        // If command is not in map, then we don't support it properly
        if (cmd == null) {
            return
        }

        // Channel up, down only work from television
        if (remoteControlCommand.cmd.isChannelKey()) {
            if (currentSource != "Television")
                return
        }

        if (remoteControlCommand.cmd === RemoteControlCommand.Command.VOLUME_MUTE) {
            // With code 16, an unmuted client sends "16  2" then "16  0", and a muted one sends
            // "16  1" then "16  0"; the flag flips whether or not the send succeeded.
            sendCommands(arrayOf(if (muted) "$cmd  1" else "$cmd  2", "$cmd  0"), true, remoteControlCommand)
            muted = !muted
        } else {
            sendCommands(arrayOf("$cmd  1", "$cmd  0"), true, remoteControlCommand)
        }

    }

    /**
     * Stops each reader, waiting up to four seconds for each, before closing the channels; every
     * field is nulled afterwards, so a repeated call skips the work already done.
     */
    override fun disconnect() {
        deviceInfo = null
        echoTimer.disable()
        try {
            commandReader?.also {
                it.resetConnection()
                try {
                    it.join(4000)
                } catch (ignore: InterruptedException) {
                }
                commandReader = null
            }
        } catch (ignore: NullPointerException) {
        }
        try {
            infoReader?.also {
                it.cancel()
                try {
                    it.join(4000)
                } catch (ignore: InterruptedException) {
                }
                infoReader = null
            }
        } catch (ignore: NullPointerException) {
        }
        try {
            commandChannel?.also {
                try {
                    it.close()
                } catch (ignore: IOException) {
                }
                commandChannel = null
            }
        } catch (ignore: NullPointerException) {
        }
        try {
            infoChannel?.also {
                try {
                    it.close()
                } catch (ignore: IOException) {
                }
                infoChannel = null
            }
        } catch (ignore: NullPointerException) {
        }
    }

    /**
     * Posts keepAliveTask on the handler eight seconds after enable() or after each successful
     * send; the task sends "0 0", which reschedules itself, giving a repeating keep-alive.
     * Scheduling happens only while the flag is false: enable() clears it and disable() sets it.
     */
    private inner class EchoTimer {
        private var enabled = true

        private fun sendKeepAlive(client: RemoteControlClient) {
            // Send keep-alive command
            client.sendCommands(arrayOf("0 0"), true)
        }
        @Synchronized
        fun cancelPending() {
            handler.removeCallbacks(keepAliveTask)
        }
        @Synchronized
        fun scheduleKeepAlive() {
            if (!enabled) {
                handler.postDelayed(keepAliveTask, 8000L)
            }
        }
        fun enable() {
            enabled = false
            scheduleKeepAlive()
        }
        fun disable() {
            cancelPending()
            enabled = true
        }
        /**
         * A single Runnable instance, so removeCallbacks cancels exactly what postDelayed posted.
         */
        private val keepAliveTask = Runnable { sendKeepAlive(this@RemoteControlClient) }
    }
    /**
     * Returns at once if info already arrived; otherwise waits up to six seconds on infoLock, then
     * re-reads deviceInfo, so a timed-out wait returns false unless info arrived meanwhile.
     */
    private fun waitForDeviceInfo(): Boolean {
        if (deviceInfo == null) {
            synchronized(infoLock) {
                try {
                    infoLock.wait(6000L)
                } catch (ignore: InterruptedException) {
                }
            }
        }
        return deviceInfo != null
    }
    companion object {
        @Suppress("unused")
        private val LOG = org.slf4j.LoggerFactory.getLogger(RemoteControlClient::class.java)
    }
}
