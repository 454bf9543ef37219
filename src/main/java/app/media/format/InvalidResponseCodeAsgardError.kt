package app.media.format

import app.parc.request.ReportableError

/**
 * Implementation of [ReportableError]
 * handling [HttpDataSource.InvalidResponseCodeException].
 *
 * @param responseCode           Response code associated with the error.
 * @param errorCode       What kind of error is it.
 * @param appExceptionId Internal message associated.
 */
data class InvalidResponseCodeAsgardError(
    val responseCode: Int,
    var errorCode: String? = null,
    var appExceptionId: String? = null
) : ReportableError {

    /**
     * Null parts are skipped: 403 with errorCode "E1" and no appExceptionId gives "403:E1".
     */
    override val message: String get() {
        var message = "$responseCode"
        errorCode?.let {
            message += ":$it"
        }
        appExceptionId?.let {
            message += ":$it"
        }
        return message
    }
}
