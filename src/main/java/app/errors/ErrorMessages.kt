package app.errors

import app.model.ApiResult
import recording.RecordError

/**
 * Helper that extracts message errors in a [ApiResult].
 */
object ErrorMessages {

    /** The object itself, for callers that reach the helper through an instance. */
    val instance: ErrorMessages
        get() = this

    /**
     * Extract the user message of a [RecordError.DetailedRecordError] held by a [ApiResult].
     */
    fun getErrorMessage(dataError: ApiResult<out RecordError>): String? {

        // Only WsError and AppError carry a record error; any other result, or an error that is
        // not DetailedRecordError, gives null.
        return when (dataError) {
            is ApiResult.WsError -> {
                val legacyError = dataError.wsError as? RecordError.DetailedRecordError
                legacyError?.userMessage
            }
            is ApiResult.AppError -> {
                val legacyError = dataError.appError as? RecordError.DetailedRecordError
                legacyError?.userMessage
            }
            else -> null
        }
    }
}
