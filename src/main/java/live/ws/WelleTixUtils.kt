/*
 * Helpers for the live web-service layer: building the common query parameters from config and the
 * session, deriving a service name from an endpoint string, and turning a Retrofit call into an
 * Outcome. welleTixSuspendCall runs the call through AnalyticsHelper.wsSuspendCall and maps the
 * three Outcome2 cases to Success or a failure. It logs the session out when the decoded error
 * body reports an expired token. It then hands the result to the session's report observer before
 * returning it.
 */
package live.ws

import app.common.LiveErrorIxreVo
import app.epg.service.LiveDataServiceConfig
import app.model2.AppError
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.parc.request.AnalyticsHelper
import app.parc.request.RequestReport
import app.repository3.SessionRepository
import com.google.gson.Gson
import kotlin.coroutines.cancellation.CancellationException
import org.slf4j.LoggerFactory
import retrofit2.Response

object WelleTixUtils {
    private val LOG = LoggerFactory.getLogger(WelleTixUtils::class.java)

    suspend fun buildQueryParams(
        config: LiveDataServiceConfig,
        callback: SessionRepository,
        withToken: Boolean,
        withOperator: Boolean,
    ): Map<String, String>{
        // The map always contains app and device; each optional key is added only when its flag or
        // config condition holds and the value is usable.
        val map = HashMap<String, String>()
        map["app"] = config.app
        map["device"] = config.device
        // With withToken set but a null or empty token, the token key is simply omitted rather
        // than sent empty.
        if ( withToken ){
            val token = callback.getToken()
            if( !token.isNullOrEmpty() ) map["token"] = callback.getToken()!!
        }
        if( withOperator ){
            val operator = callback.getProfileId()
            if( !operator.isNullOrEmpty() ) map["operator"] = callback.getProfileId()
        }
        // adultContentSupported is only ever sent as "true"; when adult content is not allowed the
        // key is left out rather than sent as "false".
        if( config.allowAdultContent ){
            map["adultContentSupported"] = config.allowAdultContent.toString()
        }
        return map
    }

    fun buildServiceName(
        defaultServiceNamePrefix: String,
        endPoint: String
    ): String{
        // The result is prefix + environment + platform; e.g. with prefix "api", an endpoint
        // containing "-dev." and "-stb" gives "apidev_stb", while one containing "cdn." and no
        // other marker gives just "cdn".
        val endPointVersionName = when{
            endPoint.contains("cdn.") -> "cdn"
            else -> defaultServiceNamePrefix
        }
        val typeName = when{
            // Checked in this order, so an endpoint matching several markers takes the first one;
            // no marker gives an empty part.
            endPoint.contains("-fut.") -> "fut"
            endPoint.contains("-dev.") -> "dev"
            endPoint.contains("-int.") -> "int"
            else -> ""
        }
        val platformName = when{
            // The domain check runs first, so it wins over "-stb" when both appear.
            endPoint.contains("rmcbfmplay.com") ->"_rbp"
            endPoint.contains("-stb") ->"_stb"
            else -> ""
        }
        return "$endPointVersionName$typeName$platformName"
    }

    /**
     * Exceptions from the call, other than cancellation, become a GenericError failure; every outcome is reported to
     * connectionInfo before returning.
     */
    suspend fun <T: Any> welleTixSuspendCall(
        report: RequestReport,
        call: suspend () -> Response<T>,
        callback: SessionRepository
    ): Outcome<T, ApiResult<AppError>>{
        val outCome = try {
            when(val response = AnalyticsHelper.wsSuspendCall(call = call, report = report )){
                is Outcome2.Success -> {
                    // A successful response with a null body still becomes a failure carrying the
                    // message "empty_body".
                    val errorIxreVo = response.result.body()
                    errorIxreVo?.let { Outcome.Success(it) }
                        ?: Outcome.Failure(ApiResult.AppError(AppError.MessageError("empty_body")))
                }
                is Outcome2.PartialOutcome -> {
                    // Without an error body there are no server codes to decode, so the error
                    // carried by the Outcome2 is used as is.
                    val errorBody = response.result.errorBody( )
                    if( errorBody == null ) Outcome.Failure( response.error )
                    else {
                        try {
                            val mapper = Gson()
                            val error = mapper.fromJson(errorBody.charStream(), LiveErrorIxreVo::class.java)
                            // An expired-token code logs the session out as a side effect, before
                            // the failure is built and returned.
                            if( error.internalCode == "TOKEN_EXPIRED" ) callback.logout()
                            // Missing error fields become empty strings in the CodedError.
                            Outcome.Failure( ApiResult.WsError(
                                AppError.CodedError(
                                    internalCode = error.internalCode ?: "",
                                    userMessage = error.userMessage ?: "",
                                    userCode = error.userCode ?: "",
                                    appExceptionId = error.appExceptionId ?: ""
                                ))
                            )
                        } catch (e: Exception) {
                            // An unparsable error body falls back to the error the Outcome2
                            // already carries.
                            Outcome.Failure(response.error)
                        }
                    }
                }
                is Outcome2.Failure -> {
                    Outcome.Failure(response.error)
                }
            }

        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation propagates; it also skips the
            // report below.
            throw e
        } catch (e: Exception) {
            Outcome.Failure(ApiResult.AppError(AppError.MessageError(e.message ?: "exception")))
        }
        callback.getReportObserver().onReportResult(report, outCome)
        return outCome
    }
}
