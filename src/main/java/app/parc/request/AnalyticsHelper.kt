/*
 * Wraps Retrofit calls into Outcome2 results, turns their ApiResult errors into analytics event
 * fields, and encodes the stored device id on the IO dispatcher. wsSuspendCall runs a request,
 * passes the response to an optional RequestReport and classifies the outcome. reportDataError
 * later writes such an error onto an Event.Builder, using describeError, which can fold in the
 * response code the report captured.
 */
package app.parc.request

import android.content.Context
import app.crypto.DeviceIds
import app.crypto.EncryptionFormat
import app.crypto.SeedSource
import app.model.ApiResult
import app.model.Outcome2
import com.dalrera.android.services.common.api.data.Event
import retrofit2.Response
import java.io.IOException
import org.slf4j.LoggerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

private val LOG = LoggerFactory.getLogger("AnalyticsHelper")

object AnalyticsHelper {

    public fun <T : Any> describeError(innerError: T, report: RequestReport?): String = when(innerError) {
        is ReportableError -> {
            // The code prefix is added only when a report exists, it holds a code and the error is
            // fatal: code 503 with message "busy" gives "503:busy"; otherwise only the message.
            if (report != null) {
                report.responseCode?.takeIf { innerError.isFatal() }?.let {
                    "${it}:${innerError.message}"
                } ?: innerError.message
            } else {
                innerError.message
            }
        }
        else -> innerError.toString()
    }

    fun reportDataError(eventBuilder: Event.Builder, dataError: ApiResult<*>, report: RequestReport? = null) = with(eventBuilder) {
        // Each ApiResult variant sets its own numeric source code; network errors instead mark a
        // network source and keep the exception.
        when (dataError) {
            is ApiResult.NetworkError -> {
                setNetworkSource().setThrowable(dataError.exception)
            }
            is ApiResult.HttpError -> {
                setSourceWithCode(0, dataError.responseCode.toString())
            }
            is ApiResult.WsError -> {
                setSourceWithCode(2, describeError(dataError.wsError, report))
            }
            is ApiResult.AppError -> {
                setSourceWithCode(3, dataError.appError.toString())
            }
            else -> {
                setSourceWithCode(3, dataError.toString())
            }
        }
    }

    suspend fun <T> wsSuspendCall(call: suspend () -> Response<T>, report: RequestReport? = null): Outcome2<Response<T>, ApiResult<Nothing>> {
        return try {
            val response = call()
            // The report is filled before success is checked, so failed HTTP responses are
            // recorded too.
            report?.captureResponse(response)
            if (response.isSuccessful) {
                Outcome2.Success(result = response)
            } else {
                // A non-2xx response is kept alongside an HttpError carrying its code rather than
                // dropped.
                Outcome2.PartialOutcome(result = response, error = ApiResult.HttpError(responseCode = response.code()))
            }
        } catch (ioe: IOException) {
            Outcome2.Failure(error = ApiResult.NetworkError(exception = ioe) )
        } catch (t: Exception) {
            // Cancellation is rethrown so it still reaches the coroutine instead of becoming a
            // Failure.
            if (t is CancellationException) throw t
            Outcome2.Failure(error = ApiResult(exception = t) )
        }
    }

    suspend fun getEncryptedDevice(context: Context): String =
        withContext(Dispatchers.IO) {
            EncryptionFormat.encode(
                seedGenerator = SeedSource.getValueSeedGenerator(),
                value = DeviceIds.getStoredDeviceId(context),
                encryption = EncryptionFormat.Encryption(
                    type = EncryptionFormat.EncryptionType.JSON,
                    version = EncryptionFormat.EncryptionLevel.LVL_2
                ),
                encryptor = EncryptionFormat.Encryptor()
            )
        }
}
