package app.socket

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.channels.SocketChannel
import java.nio.charset.CodingErrorAction

/**
 * Reads the information socket of a box: NUL-separated messages (device info, power and source
 * states), each handed to the listener with the READ_INFO_TIMEOUT code, as SocketCommandThread
 * does for the command socket. A read failure that is not a cancel is reported as INFO_READ_ERROR.
 */
class InfoReader(
    private val channel: SocketChannel?,
    private val listener: CommandListener
) : Thread("InfoReader") {

    @Volatile private var cancelled = false

    fun cancel() {
        cancelled = true
        interrupt()
        try {
            channel?.socket()?.shutdownInput()
        } catch (ignore: IOException) {
        }
    }

    override fun run() {
        val socketChannel = channel ?: return
        val buffer = ByteBuffer.allocate(1024)
        val chars = CharBuffer.allocate(1024)
        val decoder = Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE)
        val pending = StringBuilder()
        try {
            while (!cancelled) {
                val read = socketChannel.read(buffer)
                if (read == -1) break
                buffer.flip()
                chars.clear()
                decoder.decode(buffer, chars, false)
                chars.flip()
                pending.append(chars)
                buffer.compact()
                var end = pending.indexOf("\u0000")
                while (end >= 0) {
                    val message = pending.substring(0, end).trim()
                    pending.delete(0, end + 1)
                    if (message.isNotEmpty()) listener.onMessage(message, CommandListener.READ_INFO_TIMEOUT)
                    end = pending.indexOf("\u0000")
                }
            }
        } catch (e: IOException) {
            if (!cancelled) {
                listener.onError(CommandListener.READ_INFO_TIMEOUT, CommandListener.ErrorType.INFO_READ_ERROR, e.message)
            }
        }
    }
}
