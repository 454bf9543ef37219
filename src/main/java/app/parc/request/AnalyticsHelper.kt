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
import vn.LoggerFactory
import xm.Dispatchers
import xm.withContext

private val LOG = LoggerFactory.j("AnalyticsHelper")

public fun <T : Any> describeError(innerError: T, report: RequestReport?): String = when(innerError) {
    is ReportableError -> {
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

fun <T : Any> Event.Builder.reportDataError(dataError: ApiResult<T>, report: RequestReport? = null) {
    when (dataError) {
        is ApiResult.NetworkError -> {
            setNetworkSource().setThrowable(dataError.t)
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

internal suspend fun <T, E> wsSuspendCall(call: suspend () -> Response<T>, report: RequestReport? = null): Outcome2<Response<T>, ApiResult<E>> {
    return try {
        val response = call()
        report?.captureResponse(response)
        if (response.isSuccessful) {
            Outcome2.Success(data = response)
        } else {
            Outcome2.PartialOutcome(data = response, dataError = ApiResult.HttpError(responseCode = response.code()))
        }
    } catch (ioe: IOException) {
        Outcome2.Failure(dataError = ApiResult.NetworkError(exception = ioe) )
    } catch (t: Exception) {
        Outcome2.Failure(dataError = ApiResult(t = t) )
    }
}

suspend fun getEncryptedDevice(context: Context): String =
    withContext(Dispatchers.b()) {
        EncryptionFormat.encode(
            seedGenerator = SeedSource.getValueSeedGenerator(),
            data = DeviceIds.getStoredDeviceId(context),
            encryption = EncryptionFormat.Encryption(
                type = EncryptionFormat.EncryptionType.JSON,
                level = EncryptionFormat.EncryptionLevel.LVL_2
            ),
            encryptor = EncryptionFormat.Encryptor()
        )
    }
