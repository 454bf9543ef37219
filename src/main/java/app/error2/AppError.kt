package app.error2

import app.parc.request.ReportableError

sealed class AppError : ReportableError {

    /**
     * Empty message text falls back to "GenericError", so callers always get non-empty text.
     */
    data class MessageError(private val message: String) : AppError() {
        override fun getMessage(): String {
            return message.ifEmpty { "GenericError" }
        }

        override fun toString() = this.getMessage()
    }

    data class DetailedError(
        val internalCode: String, val userMessage: String, val userCode: String, val appExceptionId: String
    ) : AppError() {
        /**
         * Prefers appExceptionId, and uses userMessage only when that id is empty.
         */
        override fun getMessage(): String {
            return appExceptionId.ifEmpty { userMessage }
        }

        override fun toString() = this.getMessage()
    }
}
