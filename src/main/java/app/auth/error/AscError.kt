/*
 * Wraps an ASC error type and an optional raw code as a fatal reportable error. Equality and
 * hashing use both fields, so two errors with the same type and code compare and hash alike.
 */
package app.auth.error

import app.parc.request.ReportableError
import com.dalrera.android.services.authent.ws.asc.AscErrorType

class AscError(val type: AscErrorType, private val errorCode: String? = null) : ReportableError {

    /**
     * Prefers the raw code; with no code, falls back to the type's string form.
     */
    override val message: String
        get() = errorCode ?: type.toString()

    override fun isFatal(): Boolean =
        true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AscError) return false
        if (type != other.type) return false
        if (errorCode != other.errorCode) return false
        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (errorCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AscError(type=$type, errorCode=$errorCode)"
    }
}
