/*
 * Defines the app's reportable errors as a closed set of two variants. Each variant derives its
 * message with a fallback and returns that message from toString.
 */
package app.error2

import app.parc.request.ReportableError

sealed class AppError : ReportableError {

    data class MessageError(private val rawMessage: String) : AppError() {
        override val message: String get() {
            // An empty rawMessage reports the text GenericError instead.
            return rawMessage.ifEmpty { "GenericError" }
        }

        override fun toString() = this.message
    }

    data class DetailedError(
        val internalCode: String, val userMessage: String, val userCode: String, val appExceptionId: String
    ) : AppError() {
        override val message: String get() {
            // appExceptionId takes priority, and userMessage becomes the message only when the id
            // is empty.
            return appExceptionId.ifEmpty { userMessage }
        }

        override fun toString() = this.message
    }
}
