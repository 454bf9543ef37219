package privacy.model

import app.parc.request.ReportableError

/**
 * Service error from web service call or internal error in modules.
 * A valid remote response with no data but with a `ws_code`.
 */
sealed class ServiceError(open val wsCode: String?, open val detail: String?) : ReportableError {

    /**
     * wsCode takes precedence over detail. When both are null the result is an empty string.
     */
    override val message: String
        get() = (wsCode ?: detail).orEmpty()

    /**
     * Every ServiceError is reported as fatal.
     */
    override fun isFatal() = true

    override fun toString(): String = message

    /**
     * DefaultError compares by value, while CustomError compares by identity.
     */
    data class DefaultError(override val wsCode: String?, override val detail: String? = null) : ServiceError(wsCode, detail)
    class CustomError(override val wsCode: String?, override val detail: String?) : ServiceError(wsCode, detail)
}
