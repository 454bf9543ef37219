/*
 * Stand-in for the WebSocket service of LaBox/STB7/STB8 set-top boxes (these machines have none),
 * on localhost, as far as the app's code defines the link: a command socket and a notification
 * socket (ws://host:port/remote/command and /remote/notification, the app's WebSocketFactoryImpl
 * URLs), the handshakes the app sends on the command socket, keys acknowledged on the command socket
 * ({"type":"ack","key":..}), and power reports on the notification socket ({"type":"power",..}), sent when
 * the notification handshake arrives and when the power key switches the box.
 * A minimal RFC 6455 server: text frames only, no extensions.
 */
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class BoxWebSocketStandIn(port: Int, host: String = "127.0.0.1") : AutoCloseable {

    private val server = bindBoxPort(port, host)
    private val sockets = CopyOnWriteArrayList<Socket>()
    @Volatile private var notification: OutputStream? = null

    /** Every message received on the command socket, in order. */
    val received = CopyOnWriteArrayList<String>()

    @Volatile var powerOn = true
        private set

    init {
        thread(isDaemon = true, name = "BoxWebSocketStandIn") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                sockets.add(socket)
                thread(isDaemon = true) { serve(socket) }
            }
        }
    }

    private fun serve(socket: Socket) {
        try {
            val input = DataInputStream(socket.getInputStream())
            val out = socket.getOutputStream()
            val lines = generateSequence { readLine(input) }.takeWhile { it.isNotEmpty() }.toList()
            val path = lines.first().split(" ")[1]
            val key = lines.first { it.startsWith("Sec-WebSocket-Key:", true) }.substringAfter(':').trim()
            val accept = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n" +
                "Sec-WebSocket-Accept: $accept\r\n\r\n").toByteArray())
            out.flush()
            val isCommand = path.endsWith("/command")
            if (!isCommand) notification = out
            while (true) {
                val text = readFrame(input, out) ?: break
                if (isCommand) onCommand(text, out)
            }
        } catch (ignore: Exception) {
        }
    }

    private fun onCommand(text: String, out: OutputStream) {
        received.add(text)
        val json = JsonParser.parseString(text).asJsonObject
        // The app's notification handshake asks for the box's state on the notification socket.
        if (json.get("type")?.asString == "handshake" && json.get("socket")?.asString == "notification") {
            notification?.let { send(it, JsonObject().apply { addProperty("type", "power"); addProperty("on", powerOn) }.toString()) }
        }
        if (json.get("type")?.asString != "key") return
        val key = json.get("key").asString
        send(out, JsonObject().apply { addProperty("type", "ack"); addProperty("key", key) }.toString())
        if (key == "power") {
            powerOn = !powerOn
            notification?.let { send(it, JsonObject().apply { addProperty("type", "power"); addProperty("on", powerOn) }.toString()) }
        }
    }

    private fun readLine(input: DataInputStream): String? {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c == -1) return null
            if (c == '\n'.code) return sb.toString().trimEnd('\r')
            sb.append(c.toChar())
        }
    }

    /** Reads one client frame; answers pings, returns null on close. */
    private fun readFrame(input: DataInputStream, out: OutputStream): String? {
        while (true) {
            val b0 = input.read()
            if (b0 == -1) return null
            val b1 = input.read()
            var length = (b1 and 0x7f).toLong()
            if (length == 126L) length = input.readUnsignedShort().toLong()
            else if (length == 127L) length = input.readLong()
            val mask = ByteArray(4).also { if (b1 and 0x80 != 0) input.readFully(it) }
            val payload = ByteArray(length.toInt()).also { input.readFully(it) }
            if (b1 and 0x80 != 0) for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
            when (b0 and 0x0f) {
                0x8 -> return null
                0x9 -> synchronized(out) { out.write(byteArrayOf(0x8a.toByte(), payload.size.toByte())); out.write(payload); out.flush() }
                0x1 -> return String(payload, Charsets.UTF_8)
            }
        }
    }

    private fun send(out: OutputStream, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        synchronized(out) {
            out.write(0x81)
            if (bytes.size < 126) out.write(bytes.size) else { out.write(126); out.write(bytes.size shr 8); out.write(bytes.size and 0xff) }
            out.write(bytes)
            out.flush()
        }
    }

    override fun close() {
        server.close()
        sockets.forEach { runCatching { it.close() } }
    }
}
