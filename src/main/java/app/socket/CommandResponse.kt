/*
 * Splits a comma-separated reply into segments: index 2 is the status, where "0" means success,
 * index 3 is the extra field and index 4 is an optional payload.
 */
package app.socket

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CommandResponse private constructor(private val segments: Array<String>) {
    private fun status(): String {
        return segments[2]
    }

    fun payload(): String {
        return if (segments.size >= 5) {
            segments[4]
        } else ""
    }

    fun extra(): String {
        return segments[3]
    }

    val isSuccess: Boolean
        get() = "0" == status()

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(CommandResponse::class.java)
        // For "a,b,0,x" it returns a successful response whose payload is empty; an empty string
        // or fewer than four segments gives null.
        fun parse(incomingCommand: String): CommandResponse? {
            if (incomingCommand.isNotEmpty()) {
                val seg =
                    incomingCommand.split(",").toTypedArray()
                if (seg.size >= 4) {
                    return CommandResponse(seg)
                }
            }
            return null
        }
    }
}
