/*
 * Error message source; isFatal, false by default, enables response-code prefixes.
 */
package app.parc.request

public interface ReportableError {
    val message: String

    fun isFatal(): Boolean {
        return false
    }
}
