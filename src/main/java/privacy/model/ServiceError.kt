package privacy.model

import app.parc.request.ReportableError

/**
 * Service error from web service call or internal error in modules.
 * A valid remote response with no data but with a `ws_code`.
 */
sealed class ServiceError(open val wsCode: String?, open val message: String?) : ReportableError {

    /**
     * wsCode takes precedence over message. When both are null the result is an empty string.
     */
    override val errorMessage: String
        get() = (wsCode ?: message).orEmpty()

    /**
     * Every ServiceError is reported as fatal.
     */
    override val isFatal get() = true

    override fun toString(): String = errorMessage

    /**
     * DefaultError compares by value, while CustomError compares by identity.
     */
    data class DefaultError(override val wsCode: String?, override val message: String? = null) : ServiceError(wsCode, message)
    class CustomError(override val wsCode: String?, override val message: String?) : ServiceError(wsCode, message)
}
