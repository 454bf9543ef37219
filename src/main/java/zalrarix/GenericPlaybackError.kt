/*
 * Playback error result that stores its ErrorType as the result, along with an optional throwable
 * and debug message.
 */
package zalrarix

import app.result.DataResult

class GenericPlaybackError(
        val type: ErrorType,
        exception: Throwable?,
        debugMessage: String?
) : DataResult<Any>(result = type, debugMessage = debugMessage, throwable = exception) {

    /**
     * A closed set of singleton kinds, so a when over them can be exhaustive.
     */
    sealed class ErrorType {
        object Drm : ErrorType()

        object Server : ErrorType()

        object Network2 : ErrorType()

        object Timeout : ErrorType()

        object Forbidden : ErrorType()

        object Offline : ErrorType()

        object Unsupported : ErrorType()

        object Unknown : ErrorType()

        object Expired : ErrorType()
    }
}
