/*
 * Callback contract for the socket command layer: received lines go to onMessage, and failures go
 * to onError tagged with an ErrorType naming the step that failed.
 */
package app.socket

interface CommandListener {
    enum class ErrorType {
        ECHO_TIMEOUT_ERROR, COMMAND_READ_IO_ERROR, COMMAND_WRITE_NEW_COMMAND_INTERRUPTED, COMMAND_WRITE_ECHO_LOCK_INTERRUPTED, COMMAND_WRITE_IO_ERROR, INFO_READ_ERROR, COMMAND_READ_ERROR_MINUS_1
    }

    fun onMessage(message: String, timeout: Int)
    fun onError(timeout: Int, type: ErrorType, message: String?)

    companion object {
        /** 60 sec */
        const val READ_INFO_TIMEOUT = 60000
    }
}
