/*
 * Drives a line-based command exchange over one SocketChannel: run() starts a HandlerThread for
 * echo timeouts and a writer thread, then reads on the calling thread. sendCommands queues
 * commands and wakes the writer through responseLock. The writer sends one command at a time,
 * stores it as pendingCommand and waits on echoLock until the reader sees the same text come back
 * or the timeout fires. Every received line goes to the listener, and the shared finished flag
 * lets "4 1" or an interrupt stop both loops.
 */
package app.socket

import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import app.socket.CommandListener.ErrorType
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel

class SocketCommandThread(
    private val serverSocket: SocketChannel,
    private val socketListener: CommandListener
) : Thread() {

    /**
     * Set only by the writer, after sending "4 1" or on interruption; the reader tests it around
     * each read so a shutdown is not reported as end of stream.
     */
    private var finished = false
    private lateinit var handlerThread: HandlerThread
    private lateinit var handler: Handler

    private val commandQueue: CommandQueue = CommandQueue()
    private val responseLock = Object()
    private val echoLock = Object()
    private val timeoutRunnable: Runnable = Runnable { onEchoTimeout() }

    /**
     * Holds the command written but not yet echoed; empty means the writer may send the next one.
     * It is written under this object's monitor, which isIdle also takes.
     */
    private var pendingCommand = ""

    val isIdle: Boolean
        @Synchronized
        get() = TextUtils.isEmpty(pendingCommand)

    override fun run() {
        val handlerThreadName = SocketCommandThread::class.java.getSimpleName() + " HandlerThread"

        handlerThread = HandlerThread(handlerThreadName)
        handlerThread.start()
        handler = Handler(handlerThread.looper)

        val writerName = SocketCommandThread::class.java.getSimpleName() + "_WRITER_" + System.currentTimeMillis()
        val writingThread = object : Thread(writerName) {
            override fun run() {
                this@SocketCommandThread.writeLoop()
            }
        }

        writingThread.start()

        // Skip the read loop if the close command has already been sent,
        // otherwise it would block on the socket
        if (!finished) {
            this.readLoop()
        }


        // In case it wasn't already interrupted
        try {
            writingThread.join(4000)
        } catch (e: InterruptedException) {
            //NOOP
        }
        writingThread.interrupt()

        stopHandlerThread()
    }

    /**
     * Runs on the handler thread when no echo arrived within 3000 ms of a write. It drops every
     * queued command, and clearPending wakes the writer, which then finds the queue empty and
     * waits.
     */
    private fun onEchoTimeout() {
        val message =
            String.format("Echo not received for command '%s'", pendingCommand)
        commandQueue.clear()
        clearPending()
        socketListener.onError(
            CommandListener.READ_INFO_TIMEOUT,
            ErrorType.ECHO_TIMEOUT_ERROR,
            message
        )
    }

    /**
     * Queues "4 1" as non-skippable, so it is accepted whatever the queue length; the writer sends
     * it without an echo timeout, then stops and closes the channel.
     */
    fun resetConnection() {
        commandQueue.clear()
        sendCommands(arrayOf("4 1"), false)
    }

    /**
     * Returns false only when a skippable batch was dropped. Enqueuing before taking responseLock
     * is enough, because the writer checks emptiness while holding that lock, so this notify
     * cannot fall between its check and its wait.
     */
    fun sendCommands(commands: Array<String>, skippable: Boolean): Boolean {
        val sent = commandQueue.enqueue(commands, skippable)
        if (sent) {
            synchronized(responseLock) {
                responseLock.notify()
            }
        }
        return sent
    }

    /**
     * Clears the command first, then notifies while holding echoLock, so a writer that saw a
     * pending command under echoLock is already waiting when the notify arrives.
     */
    private fun clearPending() {
        synchronized(this) { pendingCommand = "" }
        synchronized(echoLock) { echoLock.notifyAll() }
    }

    private fun handleLine(line: String) {
        // Case is ignored; only a line matching the pending text cancels the timeout and releases
        // the writer.
        if (line.equals(pendingCommand, ignoreCase = true)) {
            handler.removeCallbacks(timeoutRunnable)
            clearPending()
        }

        // forward anyway
        socketListener.onMessage(line, CommandListener.READ_INFO_TIMEOUT)
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private fun readLoop() {
        val byteBuffer = ByteBuffer.allocate(1024)
        var numberOfBytes = 0
        try {
            while (!finished && serverSocket.read(byteBuffer).also {
                    numberOfBytes = it
                } != -1) {

                // Abort the loop if the close command has been sent on the socket
                // ("4 1" command)
                if (finished) {
                    break
                }

                val array = byteBuffer.array()
                val str = String(array, 0, numberOfBytes, Charsets.UTF_8)
                byteBuffer.clear()
                // NUL separates messages, so one read may carry several.
                var lines = str.split("\u0000").toTypedArray()
                for (line in lines) {
                    // Only pieces made wholly of whitespace are skipped; an empty piece, such as
                    // the one after a trailing NUL, does not match and is forwarded.
                    if (!Regex("^\\s+$").matches(line)) {
                        handleLine(line)
                    }
                }
            }
            // End of stream is reported only if the writer has not finished; a closed channel
            // instead ends the loop through the caught IOException.
            if (!finished) {
                if (numberOfBytes == -1) {
                    socketListener.onError(
                        CommandListener.READ_INFO_TIMEOUT,
                        ErrorType.COMMAND_READ_ERROR_MINUS_1,
                        "readLoop: End of loop because end of stream was reached (read method returned -1)"
                    )
                }
            }
        } catch (e: IOException) {
        }
    }

    private fun writeLoop() {
        try {
            while (true) {
                synchronized(responseLock) {
                    // Checked under responseLock; a wakeup with nothing queued is harmless because
                    // the queue is tested again before removal.
                    if (commandQueue.isEmpty()) {
                        try {
                            // Wait for new incoming commands
                            responseLock.wait()
                        } catch (e: InterruptedException) {
                            socketListener.onError(
                                CommandListener.READ_INFO_TIMEOUT,
                                ErrorType.COMMAND_WRITE_NEW_COMMAND_INTERRUPTED,
                                e.message
                            )
                            finished = true
                        }
                    }
                }
                if (finished) break
                synchronized(echoLock) {
                    // Blocks while a command awaits its echo, so at most one command is in flight.
                    if (!isIdle) {
                        try {
                            // A response is pending, wait for it until the lock object is notified
                            echoLock.wait()
                        } catch (e: InterruptedException) {
                            socketListener.onError(
                                CommandListener.READ_INFO_TIMEOUT,
                                ErrorType.COMMAND_WRITE_ECHO_LOCK_INTERRUPTED,
                                e.message
                            )
                            finished = true
                        }
                    }
                }
                try {
                    sleep(20)
                } catch (e: InterruptedException) {
                    finished = true
                }
                if (finished) break
                if (!commandQueue.isEmpty()) {
                    val cmd = commandQueue.removeCommand(0)
                    // Marked pending before writing, so an echo that arrives quickly is still
                    // matched.
                    synchronized(this) { pendingCommand = cmd }
                    if ("4 1" != cmd) {
                        handler.postDelayed(timeoutRunnable, 3000)
                    }

                    // The UTF-8 command plus its newline has to fit in this 128-byte buffer.
                    val writeBuffer = ByteBuffer.allocate(128)
                    writeBuffer.clear()
                    val strBuffer = cmd + "\n"
                    writeBuffer.put(strBuffer.toByteArray(Charsets.UTF_8))
                    writeBuffer.flip()
                    // A single write may send only part of the buffer, hence the loop.
                    while (writeBuffer.hasRemaining()) {
                        serverSocket.write(writeBuffer)
                    }

                    // Termination condition: if the current command is to close the socket, stop the threads
                    if ("4 1" == cmd) {
                        finished = true
                        break
                    }
                }
            }
        } catch (e: IOException) {
            // Closing the channel also makes a read blocked in the reader fail, which ends the
            // read loop.
            socketListener.onError(
                CommandListener.READ_INFO_TIMEOUT,
                ErrorType.COMMAND_WRITE_IO_ERROR,
                e.message
            )
            try {
                serverSocket.close()
            } catch (ignored: IOException) {
            }
            return
        }

        // When finished, close the socket
        try {
            serverSocket.close()
        } catch (e: IOException) {
        }
    }

    private fun stopHandlerThread() {
        // Quitting the looper discards pending timeout callbacks; the join then waits up to 4000
        // ms.
        handlerThread.looper?.quit()
        handlerThread.join(4000)
        handlerThread.interrupt()
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(SocketCommandThread::class.java)
    }
}
