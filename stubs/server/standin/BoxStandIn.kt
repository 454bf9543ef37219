/*
 * Stand-in for a set-top box on the local network (these machines have none), speaking the raw TCP
 * line protocol of the app's RemoteControlClient on localhost: the app opens a command socket and
 * then an information socket on the same port; the box echoes each command line ("<code>  1",
 * "0 0", ...) back on the command socket, NUL-terminated, sends its device info
 * ("<id>,INFO,<0 when off, 1 when on>,<model>,<source>") on the information socket when it opens,
 * then reports power ("STP0"/"STP1") and source ("STW<source>") changes there. The POWER key
 * (code 5) switches it on and off; "4 1" closes the command link.
 */
package standin

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class BoxStandIn(port: Int = 60000, host: String = "127.0.0.1") : AutoCloseable {

    private val server = bindBoxPort(port, host)
    private val sockets = CopyOnWriteArrayList<Socket>()
    @Volatile private var infoSocket: Socket? = null

    /** Every command line received, in order. */
    val received = CopyOnWriteArrayList<String>()

    @Volatile var powerOn = true
        private set
    @Volatile var source = "Television"
        private set

    val address: String = host

    init {
        thread(isDaemon = true, name = "BoxStandIn") {
            var connections = 0
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                sockets.add(socket)
                // The app opens the command socket first, then the information socket.
                if (connections++ % 2 == 0) serveCommands(socket) else serveInfo(socket)
            }
        }
    }

    fun setSource(newSource: String) {
        source = newSource
        sendInfo("STW$newSource")
    }

    private fun serveCommands(socket: Socket) = thread(isDaemon = true) {
        try {
            val reader = socket.getInputStream().bufferedReader()
            val out = socket.getOutputStream()
            while (true) {
                val line = reader.readLine() ?: break
                received.add(line)
                out.write((line + "\u0000").toByteArray())
                out.flush()
                if (line == "4 1") break
                if (line == "5  1") {
                    powerOn = !powerOn
                    sendInfo(if (powerOn) "STP1" else "STP0")
                }
            }
        } catch (ignore: Exception) {
        }
    }

    private fun serveInfo(socket: Socket) {
        infoSocket = socket
        sendInfo("1,INFO,${if (powerOn) "1" else "0"},EVO stand-in,$source")
    }

    private fun sendInfo(message: String) {
        val socket = infoSocket ?: return
        try {
            synchronized(socket) {
                socket.getOutputStream().write((message + "\u0000").toByteArray())
                socket.getOutputStream().flush()
            }
        } catch (ignore: Exception) {
        }
    }

    override fun close() {
        server.close()
        sockets.forEach { runCatching { it.close() } }
    }
}

/**
 * The box's ports are fixed: test classes that run side by side take turns on them (waits up to five
 * minutes while another test holds the port: the start's backend holds them for a whole run).
 */
internal fun bindBoxPort(port: Int, host: String): ServerSocket {
    val deadline = System.currentTimeMillis() + 300_000
    while (true) {
        try {
            return ServerSocket(port, 4, InetAddress.getByName(host))
        } catch (e: java.net.BindException) {
            if (System.currentTimeMillis() > deadline) throw e
            Thread.sleep(100)
        }
    }
}
