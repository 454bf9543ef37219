/*
 * Thread-safe FIFO of command strings: every method synchronizes on the queue object, so the
 * writer thread can remove commands while other threads enqueue.
 */
package app.socket

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.ArrayList

class CommandQueue {

    private val commandQueue: ArrayList<String> = ArrayList()

    /**
     * With 6 commands queued, a skippable batch returns false and adds nothing; with 5 queued, or
     * when not skippable, every command is appended in order.
     */
    @Synchronized
    fun enqueue(commands: Array<String>, skippable: Boolean): Boolean {
        // If the queue holds more than 5 commands, skippable commands are dropped
        if (skippable && commandCount() > 5) {
            for (cmd in commands) {
            }
            return false
        }
        for (cmd in commands) {
            commandQueue.add(cmd)
        }
        return true
    }

    @Synchronized
    fun clear() {
        commandQueue.clear()
    }

    @Synchronized
    fun isEmpty(): Boolean {
        return commandQueue.isEmpty()
    }

    @Synchronized
    fun removeCommand(index: Int): String {
        return commandQueue.removeAt(index)
    }

    @Synchronized
    fun commandCount(): Int {
        return commandQueue.size
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(CommandQueue::class.java)
    }
}
