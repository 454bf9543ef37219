package rpvr

import app.analytics.EventLogger
import android.os.Bundle
import com.dalrera.android.tv.record.rpvr.ws.RpvrRecordWebService
import com.google.gson.Gson
import recorddto.CreateRecordRequestDto
import java.util.Calendar
import java.util.concurrent.TimeUnit
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import record.RecordLogger
import app.config.DaltevelRpvrRecordDataServiceConfig
import recording.RecordError
import recording.RecordRecurrence
import app.parc.request.AnalyticsHelper
import app.parc.request.RequestReport
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create
import app.time.truncateMillis
import app.network.UserAgentInterceptor
import profile.dto.ProfileDto
import app.errorrecord.CloseSessionRequest
import app.errorrecord.CreateRecordIxreVo
import app.errorrecord.GetRecordListIxreVo
import app.errorrecord.ProfileIxreVo
import app.errorrecord.QuotaIxreVo
import app.errorrecord.RecordErrorIxreVo
import app.errorrecord.RecordIxreVo
import app.errorrecord.Session2

/**
 * Store record WS calls (Rpvr part)
 */
internal class RpvrRecordWsProvider(private val config: DaltevelRpvrRecordDataServiceConfig,
                                 private val callback: RecordLogger) {
    companion object {
        private val logger: Logger = LoggerFactory.getLogger(RpvrRecordWsProvider::class.java)
    }

    // ServiceName prefix
    private val serviceNamePrefix = if (config.endpointDaltevel.contains("fut")) "sekaifut" else "daltevel"

    /**
     * Built on first use from the shared client. newBuilder keeps its connection pool and
     * interceptors, then adds 20-second timeouts and the configured User-Agent.
     */
    private val lazyHttpClient by lazy {
        callback.getOkHttpClient(false).newBuilder()
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .writeTimeout(20L, TimeUnit.SECONDS)
            .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
            .build()
    }

    /**
     * The base URL is read once, on first use. Changes to config.endpointDaltevel after that have no
     * effect.
     */
    private val retrofitInstance by lazy {
        Retrofit.Builder()
            .baseUrl(config.endpointDaltevel)
            .client(lazyHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val rpvrRecordWebService by lazy {
        retrofitInstance.create<RpvrRecordWebService>()
    }

    /**
     * Set a [RequestReport] error detail string attribute from a [RecordErrorIxreVo] object
     *
     * @param report The [RequestReport] to set the error detail attribute
     * @param error The [RecordErrorIxreVo] to build the error detail String
     */
    private fun attachErrorDetail(report: RequestReport, error: RecordErrorIxreVo) {
        // This does nothing when the report has no kvStore or the detail is null or empty. The
        // report then carries no "detail" key.
        report.kvStore?.let { bundle ->
            error.detail?.let {
                if (it.isNotEmpty()) {
                    bundle.putString("detail", it.toString())
                }
            }
        }
    }

    /**
     * Build token options Map for WS calls
     *
     * @param config Config to get entities ids to build map
     * @return A non-null Map that contains app, device and, when available, WS token
     */
    private suspend fun buildTokenOptions(config: DaltevelRpvrRecordDataServiceConfig): MutableMap<String, String> {
        // A new map is built per request. "app" and "device" are always present.
        return HashMap<String, String>().apply {
            put("app", config.app)
            put("device", config.device)
            // getToken is read again for each call, separately from the check in
            // recordWsSuspendCall. The "token" key is left out entirely when the value is null or
            // empty.
            callback.getSessionToken()?.let { token ->
                if (token.isNotEmpty()) {
                    put("token", token)
                }
            }
        }
    }

    /**
     * Generic WS retrofit call
     * - wrap result into a typed [Outcome] object
     * - report request & feed log output with report
     *
     * @return [Outcome] Wrapper
     */
    private suspend fun <T : Any> recordWsSuspendCall(report: RequestReport, noContent: T? = null, call: suspend () -> Response<T>): Outcome<T, ApiResult<RecordError>> {
        // Require non-empty user token to allow Rpvr request.
        val token: String? = callback.getSessionToken()
        // A blank token (whitespace only) also aborts here. No request is sent and nothing is
        // logged through logOutcome. The abort name tells an empty token apart from a missing
        // authentication.
        if (token.isNullOrBlank()) {
            // Missing token: report the abort and fail immediately
            val failureType = if (callback.isUserAuthenticated()) "abort_empty_token" else "abort_not_authenticated"
            EventLogger.logEvent(callback.logger, failureType, report.serviceName)
            val errorResult = ApiResult.AppError(RecordError.MessageRecordError(failureType))
            return Outcome.Failure(errorResult)
        }

        // wsSuspendCall sorts the response into success, partial (HTTP error with a response) or
        // failure, and fills in the report.
        val wsResult = AnalyticsHelper.wsSuspendCall(call, report)

        // A 2xx response with a null body (a 204 or 205) is a success with noContent, given by the
        // calls that expect no body, and otherwise the "empty_body" app error.
        val outcome: Outcome<T, ApiResult<RecordError>> = when (wsResult) {
            is Outcome2.Success -> {
                // ApiSuccess && non-null body
                wsResult.result.body()?.let { parsedBody ->
                    Outcome.Success(parsedBody)
                // ApiSuccess && empty body
                } ?: noContent?.let { Outcome.Success(it) }
                    ?: Outcome.Failure(ApiResult.AppError(RecordError.MessageRecordError("empty_body")))
            }

            is Outcome2.PartialOutcome -> {
                val errorResponseBody = wsResult.result.errorBody()
                // ApiError, empty body => return the call error
                if (errorResponseBody == null) {
                    // With no error body there is nothing platform-specific to parse, so the
                    // transport-level error from wsSuspendCall is kept.
                    Outcome.Failure(wsResult.error)
                } else {
                    // ApiError, parsing fail => return the call error
                    val platformWsError = try {
                        // The error body is a one-shot OkHttp stream and is consumed here. Nothing
                        // after this point can read it again.
                        Gson().fromJson<RecordErrorIxreVo>(
                            errorResponseBody.charStream(),
                            RecordErrorIxreVo::class.java
                        )?.also {
                            // The refresh only prepares a new token for later calls. This call
                            // still returns the WS failure built below and is not retried, so
                            // callers must retry themselves.
                            if (it.internalCode == "TOKEN_EXPIRED") {
                                callback.refreshToken()
                            }
                        }
                    } catch (e: Exception) {
                        // This catch also swallows anything refreshToken throws. That case is then
                        // handled like an unreadable error body and falls back to the call's own
                        // error.
                        null
                    }

                    if (platformWsError == null) {
                        Outcome.Failure(wsResult.error)
                    } else {
                        // If anything while building the detailed error throws, the generic call
                        // error is returned instead.
                        try {
                            attachErrorDetail(report, platformWsError)
                            Outcome.Failure(
                                ApiResult.WsError(
                                    RecordError.DetailedRecordError(
                                        internalCode = platformWsError.internalCode ?: platformWsError.status ?: "",
                                        userMessage = platformWsError.userMessage ?: "",
                                        userCode = platformWsError.userCode ?: "",
                                        appExceptionId = platformWsError.appExceptionId ?: ""
                                    )
                                )
                            )
                        } catch (e: Exception) {
                            Outcome.Failure(wsResult.error)
                        }
                    }
                }
            }

            // Call failure => return the call error
            is Outcome2.Failure -> {
                Outcome.Failure(wsResult.error)
            }
        }
        // Every path that reaches the network, success or failure, is logged once here. Token
        // aborts returned earlier and were logged only as an event.
        callback.logger.onReportResult(report, outcome);
        return outcome;
    }

    /**
     * Cancel an upcoming schedule record
     *
     * @param profile Profile to be used
     * @param recordingId Id of the schedule record to cancel
     * @return A [Outcome] object with an [Unit] to indicate SUCCESS or an [ApiResult] object to indicate FAILURE
     */
    suspend fun cancelRecord(
        profile: ProfileDto,
        recordingId: String
    ): Outcome<Unit, ApiResult<RecordError>> {
        // Each call gets its own report and Bundle, so error details never leak between requests.
        val report = RequestReport(
            serviceName = "${serviceNamePrefix}_rpvr_cancel_recordings_v1",
            kvStore = Bundle()
        )

        // The request runs inside recordWsSuspendCall, so it is skipped when no token is
        // available.
        return recordWsSuspendCall(report, Unit) {
            rpvrRecordWebService.cancelScheduledRecord(
                recordingId,
                profile.firstAuthId,
                profile.infrastructure,
                buildTokenOptions(config)
            )
        }
    }

    /**
     * Close a record session
     *
     * @param profile Profile to be used
     * @param sessionId Record session id to close
     * @param requestId Request id to close the record session
     * @return A [Outcome] object with an [Unit] to indicate SUCCESS or an [ApiResult] object to indicate FAILURE
     */
    suspend fun closeSession(
        profile: ProfileDto,
        sessionId: String,
        requestId: String
    ): Outcome<Unit, ApiResult<RecordError>> {
        val report = RequestReport(
            serviceName = "${serviceNamePrefix}_rpvr_close_sessions_v1",
            kvStore = Bundle()
        )

        return recordWsSuspendCall(report, Unit) {
            rpvrRecordWebService.closeSession(
                sessionId,
                CloseSessionRequest(requestId),
                profile.firstAuthId,
                profile.infrastructure,
                buildTokenOptions(config)
            )
        }
    }

    /**
     * Create a record
     *
     * @param profile Profile to be used
     * @param createRecordRequestDto Create record param DTO
     * @return A [Outcome] object with an [RecordIxreVo] as SUCCESS or an [ApiResult] object to indicate FAILURE
     */
    suspend fun createRecord(
        profile: ProfileDto,
        createRecordRequestDto: CreateRecordRequestDto
    ): Outcome<RecordIxreVo, ApiResult<RecordError>> {
        val createRecordIxreVo =
            (createRecordRequestDto.recurrenceType ?: RecordRecurrence.ONCE).let { recurrenceType ->
                CreateRecordIxreVo(
                    epgId = createRecordRequestDto.epgId.toInt(),
                    beginTimestamp = createRecordRequestDto.beginTimestamp.truncateMillis(
                    ) - createRecordRequestDto.beginMargin,
                    endTimestamp = createRecordRequestDto.endTimestamp.truncateMillis() + createRecordRequestDto.endMargin,
                    recurrenceType = when (recurrenceType) {
                        RecordRecurrence.ONCE -> {
                            "once"
                        }

                        RecordRecurrence.DAILY -> {
                            "daily"
                        }

                        RecordRecurrence.MONDAY_TO_FRIDAY -> {
                            "monday_to_friday"
                        }

                        RecordRecurrence.MONDAY_TO_SATURDAY -> {
                            "monday_to_saturday"
                        }

                        RecordRecurrence.WEEKLY -> {
                            "weekly"
                        }
                    },
                    recurrenceDay = if (createRecordRequestDto.recurrenceType == RecordRecurrence.WEEKLY) {
                        val beginCalendar = Calendar.getInstance().apply {
                            timeInMillis = createRecordRequestDto.beginTimestamp.truncateMillis(
                            ) - createRecordRequestDto.beginMargin
                        }
                        // The weekday comes from Calendar.getInstance, so it uses the device's
                        // default time zone. It is taken from the begin time after the margin is
                        // subtracted, so a margin that crosses midnight moves the day. For
                        // example, a Tuesday 00:05 start with a 10-minute margin sends "monday".
                        when (beginCalendar.get(Calendar.DAY_OF_WEEK)) {
                            Calendar.SUNDAY -> {
                                "sunday"
                            }

                            Calendar.MONDAY -> {
                                "monday"
                            }

                            Calendar.TUESDAY -> {
                                "tuesday"
                            }

                            Calendar.WEDNESDAY -> {
                                "wednesday"
                            }

                            Calendar.THURSDAY -> {
                                "thursday"
                            }

                            Calendar.FRIDAY -> {
                                "friday"
                            }

                            Calendar.SATURDAY -> {
                                "saturday"
                            }

                            else -> {
                                // Unreachable for DAY_OF_WEEK values 1 to 7. It is needed because
                                // the when is over an Int.
                                null
                            }
                        }
                    } else {
                        null
                    },
                    title = createRecordRequestDto.title,
                    hidden = createRecordRequestDto.started
                )
            }

        val report = RequestReport(
            serviceName = "${serviceNamePrefix}_rpvr_add_recordings_v1",
            kvStore = Bundle()
        )

        return recordWsSuspendCall(report) {
            rpvrRecordWebService.createRecord(
                createRecordIxreVo,
                profile.firstAuthId,
                profile.infrastructure,
                buildTokenOptions(config)
            )
        }
    }

    /**
     * Delete a record
     *
     * @param profile Profile to be used
     * @param recordingId Id of the record to delete
     * @param recordingFilename Optional playback file name for the record to delete
     * @return A [Outcome] object with an [Unit] to indicate SUCCESS or an [ApiResult] object to indicate FAILURE
     */
    suspend fun deleteRecord(
        profile: ProfileDto,
        recordingId: String,
        recordingFilename: String?
    ): Outcome<Unit, ApiResult<RecordError>> {
        // The route is picked by whether a filename is given. With no filename, the overload
        // without the file segment is used. The call runs inside recordWsSuspendCall, after the
        // token check.
        val retrofitCall: suspend () -> Response<Unit> = { recordingFilename?.let {
            rpvrRecordWebService.deleteRecord(
                recordingId,
                it,
                profile.firstAuthId,
                profile.infrastructure,
                buildTokenOptions(config)
            )
        } ?: rpvrRecordWebService.deleteRecord(
            recordingId,
            profile.firstAuthId,
            profile.infrastructure,
            buildTokenOptions(config)
        ) }

        val report = RequestReport(
            serviceName = "${serviceNamePrefix}_rpvr_delete_recordings_v1",
            kvStore = Bundle()
        )

        return recordWsSuspendCall(report, Unit, retrofitCall)
    }

    /**
     * Get all current records
     *
     * @param profile Profile to be used
     * @return A [Outcome] object with a [GetRecordListIxreVo] payload to indicate SUCCESS or an [ApiResult] object to indicate FAILURE
     */
    suspend fun getAllRecords(
        profile: ProfileDto
    ): Outcome<GetRecordListIxreVo, ApiResult<RecordError>> {
        val report = RequestReport(
            serviceName = "${serviceNamePrefix}_rpvr_get_recordings_v1",
            kvStore = Bundle()
        )

        return recordWsSuspendCall(report) {
            rpvrRecordWebService.getRecords(
                profile.firstAuthId,
                profile.infrastructure,
                buildTokenOptions(config),
            )
        }
    }

    /**
     * Get user profile.
     *
     * @return A [Outcome] object with an [ProfileIxreVo] payload to indicate SUCCESS or an [ApiResult] object to indicate FAILURE
     */
    suspend fun getProfile(): Outcome<ProfileIxreVo, ApiResult<RecordError>> {
        val report = RequestReport(
            serviceName = "${serviceNamePrefix}_rpvr_get_profile_v1",
            kvStore = Bundle()
        )

        return recordWsSuspendCall(report) {
            // Unlike the other calls, this one sends no profile identifiers, only the token
            // options.
            rpvrRecordWebService.getProfile(buildTokenOptions(config))
        }
    }

    /**
     * Get profile quota object
     *
     * @param profile Profile to be used
     * @return A [Outcome] object with an [QuotaIxreVo] payload to indicate SUCCESS or an [ApiResult] object to indicate FAILURE
     */
    suspend fun getQuota(profile: ProfileDto): Outcome<QuotaIxreVo, ApiResult<RecordError>> {
        val report = RequestReport(
            serviceName = "${serviceNamePrefix}_rpvr_quota_v1",
            kvStore = Bundle()
        )

        return recordWsSuspendCall(report) {
            rpvrRecordWebService.getQuota(
                profile.firstAuthId,
                profile.infrastructure,
                buildTokenOptions(config)
            )
        }
    }

    /**
     * Open a record session
     *
     * @param profile Profile to be used
     * @param sessionId Record session id to open
     * @return A [Outcome] object with an [Session2] payload to indicate SUCCESS or an [ApiResult] object to indicate FAILURE
     */
    suspend fun openSession(
        profile: ProfileDto,
        sessionId: String
    ): Outcome<Session2, ApiResult<RecordError>> {
        val report = RequestReport(
            serviceName = "${serviceNamePrefix}_rpvr_open_sessions_v1",
            kvStore = Bundle()
        )

        return recordWsSuspendCall(report) {
            rpvrRecordWebService.openSession(
                sessionId,
                profile.firstAuthId,
                profile.infrastructure,
                buildTokenOptions(config)
            )
        }
    }

    /**
     * Stop an on going record
     *
     * @param profile Profile to be used
     * @param recordingId Id of the on going record to stop
     * @return A [Outcome] object with an [Unit] to indicate SUCCESS or an [ApiResult] object to indicate FAILURE
     */
    suspend fun stopRecord(
        profile: ProfileDto,
        recordingId: String
    ): Outcome<Unit, ApiResult<RecordError>> {
        val report = RequestReport(
            serviceName = "${serviceNamePrefix}_rpvr_stop_recordings_v1",
            kvStore = Bundle()
        )

        return recordWsSuspendCall(report, Unit) {
            rpvrRecordWebService.stopRecording(
                recordingId,
                profile.firstAuthId,
                profile.infrastructure,
                buildTokenOptions(config)
            )
        }
    }
}
