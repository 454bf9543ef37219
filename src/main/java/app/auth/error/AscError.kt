package app.auth.error

import app.parc.request.ReportableError
import com.dalrera.android.services.authent.ws.asc.AscErrorType

/**
 * Error type plus an optional raw code; equality and hashCode use both fields.
 */
class AscError(val ascErrorType: AscErrorType, private val ascErrorCode: String? = null) : ReportableError {

    /**
     * The raw code wins over the type name whenever one was given.
     */
    override val message: String?
        get() = ascErrorCode ?: ascErrorType.toString()

    override val isFatal: Boolean
        get() = true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AscError) return false
        if (ascErrorType != other.ascErrorType) return false
        if (ascErrorCode != other.ascErrorCode) return false
        return true
    }

    override fun hashCode(): Int {
        var result = ascErrorType.hashCode()
        result = 31 * result + (ascErrorCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AscError(ascErrorType=$ascErrorType, ascErrorCode=$ascErrorCode)"
    }
}
