/*
 * Represents a fatal CAS authentication error. A raw error string is mapped onto a known code,
 * while the raw string and an optional message are kept for reporting and for value equality.
 */
package app.auth.error

import app.parc.request.ReportableError

internal class CasError(
    val errorCode: CasErrorCode,
    private val errorCodeOrigin: String? = null,
    val errorMessage: String? = null
) : ReportableError {

    /**
     * Reports the raw origin string when present, else the enum name; for example, of("X", null)
     * yields the code OTHER_AUTH_ERROR but the message "X".
     */
    override val message: String
        get() = if (errorCodeOrigin != null) errorCodeOrigin else errorCode.name

    override fun isFatal(): Boolean =
        true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CasError) return false
        if (errorCode != other.errorCode) return false
        if (errorCodeOrigin != other.errorCodeOrigin) return false
        if (errorMessage != other.errorMessage) return false
        return true
    }

    override fun hashCode(): Int {
        var result = errorCode.hashCode()
        result = 31 * result + (errorCodeOrigin?.hashCode() ?: 0)
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CasError(errorCode=$errorCode, errorCodeOrigin=$errorCodeOrigin, errorMessage=$errorMessage)"
    }

    companion object {
        /**
         * Keeps the raw string as the origin, so an unrecognised code still shows its own text.
         */
        fun of(error: String, errorMessage: String?): CasError {
            return CasError(CasErrorCode.fromName(error), error, errorMessage)
        }
    }
}
