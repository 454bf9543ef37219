/*
 * Wraps a change-password error type and an optional code as a fatal reportable error that is
 * compared by value.
 */
package app.auth.error

import app.parc.request.ReportableError

internal class ChangePasswordError(private val ascErrorType: ChangePasswordErrorType, private val ascErrorCode: String?) :
    ReportableError {

    /**
     * The code wins when present; a null code shows the type's string form instead.
     */
    override val message: String
        get() = ascErrorCode ?: ascErrorType.toString()

    override fun isFatal(): Boolean =
        true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChangePasswordError) return false
        if (ascErrorType != other.ascErrorType) return false
        if (ascErrorCode != other.ascErrorCode) return false
        return true
    }

    /**
     * Combines the same fields as equals, with a null code hashing as 0.
     */
    override fun hashCode(): Int {
        var result = ascErrorType.hashCode()
        result = 31 * result + (ascErrorCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChangePasswordError(ascErrorType=$ascErrorType, ascErrorCode=$ascErrorCode)"
    }

}
