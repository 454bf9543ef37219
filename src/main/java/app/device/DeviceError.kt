/*
 * Models device failures as either coded errors or plain message errors, whose toString gives the
 * text to show.
 */
package app.device

sealed class DeviceError {
    data class CodedError(
        private val internalCode: String,
        private val userMessage: String,
        private val userCode: String
    ) : DeviceError() {
        /**
         * Falls back to userMessage only when internalCode is empty; userCode is not part of the
         * string.
         */
        override fun toString(): String = if (internalCode.isEmpty()) userMessage else internalCode
    }

    data class MessageError(private val message: String) : DeviceError() {
        /**
         * An empty message becomes the text GenericError.
         */
        override fun toString(): String = if (message.isEmpty()) "GenericError" else message
    }
}
