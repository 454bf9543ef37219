package app.media.format

import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import app.model.ApiResult
import com.google.gson.Gson
import com.welvelia.android.drm.PlayReadyLibrary
import licensing.errors.AsgardLicenseError
import licensing.errors.AsgardLicenseErrorDetails
import licensing.errors.AsgardLicenseErrorInternalMessage

/**
 * Convert the `this` instance of [MediaDrmCallbackException] to [ApiResult].
 * Convert its cause to wanted error.
 *
 * @return [ApiResult]<[String]>
 */
fun MediaDrmCallbackException.fromDrmCallbackException(): ApiResult<String> {
    // A null cause falls to the else branch, which wraps this exception rather than its cause.
    return when (val throwable = this.cause) {
        is IllegalStateException -> {
            // AppError always gets a non-null text: the class name when the cause has no message.
            ApiResult.AppError(
                throwable.message ?: throwable.javaClass.name,
                throwable
            )
        }
        is HttpDataSource.InvalidResponseCodeException -> {
            ApiResult.WsError(throwable.toInvalidResponseError().message, throwable)
        }
        else -> {
            ApiResult.NetworkError(this)
        }
    }
}

/**
 * Convert [com.welvelia.android.drm.PlayReadyLibrary.PlayReadyException] cause to wanted error.
 *
 * @return [ApiResult]<[String]>
 */
fun PlayReadyLibrary.PlayReadyException.fromPlayReadyException(): ApiResult<String> {
    return ApiResult.AppError(this.type.name, this)
}

/**
 * Convert [HttpDataSource.InvalidResponseCodeException] to an [InvalidResponseCodeAsgardError],
 * reading the error details from the response body when possible.
 *
 * @return [InvalidResponseCodeAsgardError] holding the exception data.
 */
fun HttpDataSource.InvalidResponseCodeException.toInvalidResponseError(): InvalidResponseCodeAsgardError {
    val error = InvalidResponseCodeAsgardError(this.responseCode)
    return try {
        val asgardLicenseError = Gson().fromJson(
            String(this.responseBody, Charsets.UTF_8),
            AsgardLicenseError::class.java
        )
        // errorCode is set before the nested parsing, so it is kept even when reading the details
        // fails.
        error.errorCode = asgardLicenseError.errorCode
        // errorDetails and its internalMessage are JSON strings inside the JSON, so each level is
        // parsed again.
        error.appExceptionId = Gson().fromJson(
            asgardLicenseError.errorDetails,
            AsgardLicenseErrorDetails::class.java
        ).internalMessage.let {
            Gson().fromJson(it, AsgardLicenseErrorInternalMessage::class.java)
        }.appExceptionId
        error
    } catch (exception: Exception) {
        error
    }
}
