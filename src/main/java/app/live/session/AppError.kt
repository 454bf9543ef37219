/*
 * Sealed reportable errors: one from the API with its codes, and one wrapping a plain message;
 * toString returns message.
 */
package app.live.session

import app.parc.request.ReportableError

sealed class AppError : ReportableError {
    data class ApiError(
        val internalCode: String,
        val userMessage: String?,
        val userCode: String,
        val appExceptionId: String
    ) : AppError() {
        /**
         * An empty appExceptionId falls back to userMessage, then to an empty string.
         */
        override val message: String get() = appExceptionId.ifEmpty { userMessage ?: "" }

        override fun toString(): String = message
    }

    data class GenericError(private val rawMessage: String) : AppError() {
        override val message: String get() = rawMessage.ifEmpty { "GenericError" }

        override fun toString(): String = message
    }
}
