/*
 * A closed set of reportable errors, in which toString always returns the same text as message.
 */
package app.model2

import app.parc.request.ReportableError

sealed class AppError : ReportableError {
    /**
     * A singleton whose message is always abort_no_user.
     */
    object AbortNoUser : AppError() {
        override val message: String get() = "abort_no_user"

        override fun toString(): String = message
    }
    /**
     * A failure without details, such as a call given up before any request was sent.
     */
    object UNKNOWN_ERROR : AppError() {
        override val message: String get() = "UNKNOWN_ERROR"

        override fun toString(): String = message
    }
    /**
     * The message is always the constant MaxDeviceError, so userMessage never appears in message
     * or toString.
     */
    data class MaxDeviceError(
        val userMessage: String,
    ) : AppError() {
        override val message: String get() = "MaxDeviceError"

        override fun toString(): String = message
    }
    data class CodedError(
        val internalCode: String,
        val userMessage: String,
        val userCode: String,
        val appExceptionId: String,
    ) : AppError() {
        /**
         * An empty appExceptionId falls back to userMessage, so appExceptionId "" with userMessage
         * "Retry" gives "Retry".
         */
        override val message: String get() = appExceptionId.ifEmpty { userMessage }

        override fun toString(): String = appExceptionId.ifEmpty { userMessage }
    }
    class MessageError(message: String) : AppError() {
        // The raw message is kept; the fallback is applied on read.
        private val rawMessage: String = message

        override val message: String get() = rawMessage.ifEmpty { "GenericError" }

        /**
         * Equality compares the raw text, so MessageError("") and MessageError("GenericError")
         * show the same message but are not equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MessageError) return false
            return rawMessage == other.rawMessage
        }

        override fun hashCode(): Int = rawMessage.hashCode()

        override fun toString(): String = rawMessage.ifEmpty { "GenericError" }
    }
}
