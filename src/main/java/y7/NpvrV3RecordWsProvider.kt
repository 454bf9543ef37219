/*
 * Wraps a Retrofit-based NPVR v3 web service behind suspend methods that each return an Outcome
 * carrying a RecordError on failure. Every public method names an analytics RequestReport from
 * reportPrefix plus an operation suffix, then runs the service call through recordWsSuspendCall.
 * That helper stops early when there is no session token, maps the Outcome2 from wsSuspendCall
 * into Outcome, and reports the result to callback.logger. getApproval does its own mapping so
 * that an approval-not-found error becomes Success(false). The HTTP client, Retrofit instance and
 * service proxy are built lazily in a chain on first use.
 */
package y7

import android.os.Bundle
import broadcast.model.BroadcastIxreVo
import broadcast.model.CreateRecordingRequestIxreVo
import broadcast.model.DeleteRecordingsRequest
import broadcast.model.ErrorIxreVo
import broadcast.model.GetRecordingsIxreVo
import broadcast.model.Quota
import broadcast.model.RecordingStreams
import broadcast.model.RecordingIxreVo
import broadcast.model.SettingsIxreVo
import broadcast.model.UpdateRecordingRequestIxreVo
import recorddto.CreateRecordRequestDto
import recorddto.UpdateRecordRequestDto
import recording.RecordError.DetailedRecordError
import recording.RecordError.MessageRecordError
import recording.RecordError
import npvr.dataservice.DaltevelNpvrRecordDataServiceConfig
import com.dalrera.android.tv.record.npvr.ws.NpvrV3RecordWebService
import record.RecordLogger
import app.analytics.EventLogger
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.parc.request.RequestReport
import app.parc.request.AnalyticsHelper.wsSuspendCall
import app.network.UserAgentInterceptor
import okhttp3.OkHttpClient
import com.google.gson.Gson
import org.slf4j.LoggerFactory
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The callback supplies the base OkHttp client, the session token, the authentication state and
 * the logger used for events and report results.
 */
internal class NpvrV3RecordWsProvider(private val config: DaltevelNpvrRecordDataServiceConfig, private val callback: RecordLogger) {

    /**
     * Substring checks anywhere in the endpoint decide the analytics prefix. An endpoint
     * containing both "fut" and "-stb" gives "sekaifut_stb", only "-stb" gives "daltevel_stb", and
     * neither gives "daltevel".
     */
    private val reportPrefix = "daltevel${if(config.endpointDaltevel.contains("fut")) "fut" else ""}${if(config.endpointDaltevel.contains("-stb")) "_stb" else ""}"

    // Web services

    private val httpClientLazy
            = lazy {
        // newBuilder copies the callback's client, so the User-Agent interceptor built from
        // config.wsUserAgent applies only to the client built here.
        callback.getOkHttpClient(false)
                .newBuilder()
                .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
                .build()

    }

    private val retrofitLazy
            = lazy {
        // Reading httpClient here forces httpClientLazy to run first. Retrofit rejects a base URL
        // whose path does not end in "/", so endpointDaltevel must end with one.
        Retrofit.Builder()
                .baseUrl(config.endpointDaltevel)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

    }

    private val webServiceLazy
            = lazy {
        // This is the first link of the lazy chain. The first call to any public method resolves
        // npvrV3RecordWebService, which builds Retrofit, which builds the client.
        retrofitInstance.create(NpvrV3RecordWebService::class.java)
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(NpvrV3RecordWsProvider::class.java)
    }

    /**
     * The delegated properties are declared after the lazies they read, so the delegates already
     * exist when the properties are first accessed.
     */
    private val npvrV3RecordWebService: NpvrV3RecordWebService
            by webServiceLazy
    private val httpClient: OkHttpClient
            by httpClientLazy
    private val retrofitInstance: Retrofit
            by retrofitLazy

    /**
     * The token is read again on each call, so every request carries the token current at send
     * time. If getSessionToken returns null or "", the map holds only "app" and "device".
     */
    private suspend fun buildTokenOptions(config: DaltevelNpvrRecordDataServiceConfig, callback: RecordLogger): Map<String, String> {
        return HashMap<String, String>().apply {
            put("app", config.app)
            put("device", config.device)
            callback.getSessionToken()?.let {
                if(!it.isNullOrEmpty()) {
                    put("token", it)
                }
            }
        }
    }

    /**
     * The token check runs before any network work. When it aborts, only EventLogger records it:
     * onReportResult is not called, and the call lambda, including buildTokenOptions, never runs.
     */
    private suspend fun <T : Any> recordWsSuspendCall(report: RequestReport, call: suspend () -> Response<T>): Outcome<T, ApiResult<RecordError>> {
        // check if we have token
        val token = callback.getSessionToken()
        // The code checks for blank here, while buildTokenOptions checks only for empty. The error
        // code depends on authentication: an authenticated user with no token gives
        // "abort_empty_token", and a user who is not authenticated gives
        // "abort_not_authenticated".
        if(token.isNullOrBlank()) {
            val errorCode = if(callback.isUserAuthenticated()) "abort_empty_token" else "abort_not_authenticated"
            EventLogger.logEvent(callback.logger, errorCode, report.serviceName)
            return Outcome.Failure(ApiResult.AppError(MessageRecordError(errorCode)))
        }

        // execute on server
        val outcome = wsSuspendCall<T>(call, report)

        // process response
        val convertedOutcome = when(outcome) {
            is Outcome2.Success ->
                outcome.result.body()
                    ?.let { Outcome.Success<T>(it) }
                    ?: Outcome.Failure(ApiResult.AppError(MessageRecordError("empty_body")))
            is Outcome2.PartialOutcome ->
                outcome.result.errorBody()
                    ?.let {
                        // A non-success response with a JSON error body becomes a WsError with the
                        // server's codes. Missing fields become "", so DetailedRecordError always
                        // gets four non-null strings.
                        try {
                            val errorResult = Gson().fromJson<ErrorIxreVo>(it.charStream(), ErrorIxreVo::class.java)
                            Outcome.Failure(ApiResult.WsError(DetailedRecordError(
                                errorResult.internalCode ?: "",
                                errorResult.userMessage ?: "",
                                errorResult.userCode ?: "",
                                errorResult.appExceptionId ?: ""
                                )))
                        } catch(ex: Exception) {
                            // When the error body is not valid ErrorIxreVo JSON, the generic error
                            // that wsSuspendCall already built is used instead.
                            Outcome.Failure(outcome.error)
                        }
                    }
                    ?: Outcome.Failure(outcome.error)
            is Outcome2.Failure ->
                Outcome.Failure(outcome.error)
        }

        // analytics
        callback.logger.onReportResult(report, convertedOutcome)

        // result
        return convertedOutcome
    }

    /**
     * Only the EPG id, diffusion id and the two margins from the DTO are sent.
     */
    suspend fun createRecording(createRecordRequestDto: CreateRecordRequestDto): Outcome<RecordingIxreVo, ApiResult<RecordError>> {
        val request = CreateRecordingRequestIxreVo(
                createRecordRequestDto.epgId,
                createRecordRequestDto.diffusionId,
                createRecordRequestDto.beginMargin,
                createRecordRequestDto.endMargin
        )
        // Reports without a Bundle carry only the service name. For example, with an endpoint
        // containing only "-stb", this name is "daltevel_stb_npvr_create_record_v3".
        val report = RequestReport("${reportPrefix}_npvr_create_record_v3")
        return recordWsSuspendCall(report) {
            // Because it is inside the lambda, buildTokenOptions runs only after the token check
            // in recordWsSuspendCall passes.
            npvrV3RecordWebService.createRecording(request, buildTokenOptions(config, callback))
        }
    }

    suspend fun deleteRecording(recordingId: String): Outcome<Unit, ApiResult<RecordError>> {
        // The id goes into the report Bundle so analytics can tie the result to a specific
        // recording.
        val report = RequestReport("${reportPrefix}_npvr_delete_record_v3", Bundle().apply {
            putString("recordingId", recordingId)
        })
        return recordWsSuspendCall(report) {
            npvrV3RecordWebService.deleteRecording(recordingId, buildTokenOptions(config, callback))
        }
    }

    /**
     * Removes several recordings in one request. The id list is passed as given, and the report
     * holds no ids.
     */
    suspend fun deleteRecordings(recordingIds: List<String>): Outcome<Unit, ApiResult<RecordError>> {
        val request = DeleteRecordingsRequest(recordingIds)
        val report = RequestReport("${reportPrefix}_npvr_delete_records_v3")
        return recordWsSuspendCall(report) {
            npvrV3RecordWebService.deleteRecordings(request, buildTokenOptions(config, callback))
        }
    }

    suspend fun getAllRecordings(): Outcome<GetRecordingsIxreVo, ApiResult<RecordError>> {
        val report = RequestReport("${reportPrefix}_npvr_get_all_records_v3")
        return recordWsSuspendCall(report) {
            // The adult-content flag comes from config, not from the caller, so every listing uses
            // the same filter.
            npvrV3RecordWebService.getRecordings(config.allowAdultContent, buildTokenOptions(config, callback))
        }
    }

    /**
     * This method calls wsSuspendCall directly, so no token pre-check or abort event happens here.
     * Any success counts as approved without reading the body.
     */
    suspend fun getApproval(approvalId: String): Outcome<Boolean, ApiResult<RecordError>> {
        val report = RequestReport("${reportPrefix}_npvr_get_approval_v3", Bundle().apply {
            putString("approvalId", approvalId)
        })
        val outcome = wsSuspendCall<Unit> (
            call = { npvrV3RecordWebService.getApproval(approvalId, buildTokenOptions(config, callback)) },
            report = report
        )
        val convertedOutcome = when (outcome) {
            is Outcome2.Success ->
                Outcome.Success<Boolean>(true)
            is Outcome2.PartialOutcome -> {
                outcome.result.errorBody()
                        ?.let {
                            try {
                                val errorResult = Gson().fromJson<ErrorIxreVo>(it.charStream(), ErrorIxreVo::class.java)
                                // An error body whose appExceptionId is "NPVR_APPROVAL_NOT_FOUND"
                                // means there is no approval yet and gives Success(false). Any
                                // other parsed code is a WsError.
                                if(errorResult.appExceptionId == "NPVR_APPROVAL_NOT_FOUND")
                                    Outcome.Success(false)
                                else
                                    Outcome.Failure(ApiResult.WsError(DetailedRecordError(
                                            errorResult.internalCode ?: "",
                                            errorResult.userMessage ?: "",
                                            errorResult.userCode ?: "",
                                            errorResult.appExceptionId ?: ""
                                    )))
                            } catch(ex: Exception) {
                                // If the error body cannot be parsed, this returns the same
                                // fallback that recordWsSuspendCall uses.
                                Outcome.Failure(outcome.error)
                            }
                        }
                        ?: Outcome.Failure(outcome.error)
            }
            is Outcome2.Failure ->
                Outcome.Failure(outcome.error)
        }
        // This mirrors the analytics step of recordWsSuspendCall, so getApproval results are
        // reported like those of the other calls.
        callback.logger.onReportResult(report, convertedOutcome)
        return convertedOutcome
    }

    /**
     * The broadcast id is recorded in the report, as recording ids are elsewhere.
     */
    suspend fun getBroadcast(broadcastId: String): Outcome<BroadcastIxreVo, ApiResult<RecordError>> {
        val report = RequestReport("${reportPrefix}_npvr_get_broadcast_v3", Bundle().apply {
            putString("broadcastId", broadcastId)
        })
        return recordWsSuspendCall(report) {
            npvrV3RecordWebService.getBroadcast(broadcastId, buildTokenOptions(config, callback))
        }
    }

    suspend fun getQuota(): Outcome<Quota, ApiResult<RecordError>> {
        // For an endpoint containing only "-stb", the report is named
        // "daltevel_stb_npvr_quota_v3".
        val report = RequestReport("${reportPrefix}_npvr_quota_v3")
        return recordWsSuspendCall(report) {
            npvrV3RecordWebService.getQuota(buildTokenOptions(config, callback))
        }
    }

    /**
     * Fetches the stream data for one recording. Missing bodies and errors map the same way as for
     * the other calls.
     */
    suspend fun getRecordingStreams(recordingId: String): Outcome<RecordingStreams, ApiResult<RecordError>> {
        val report =  RequestReport("${reportPrefix}_npvr_get_record_streams_v3", Bundle().apply {
            putString("recordingId", recordingId)
        })
        return recordWsSuspendCall(report) {
            npvrV3RecordWebService.getRecordingStreams(recordingId, buildTokenOptions(config, callback))
        }
    }

    /**
     * Takes no arguments beyond the token options built per call.
     */
    suspend fun getSettings(): Outcome<SettingsIxreVo, ApiResult<RecordError>> {
        val report = RequestReport("${reportPrefix}_npvr_settings_v3")
        return recordWsSuspendCall(report) {
            npvrV3RecordWebService.getSettings(buildTokenOptions(config, callback))
        }
    }

    /**
     * The recording id goes both to the service and into the report Bundle.
     */
    suspend fun keepRecording(recordingId: String): Outcome<RecordingIxreVo, ApiResult<RecordError>> {
        val report = RequestReport("${reportPrefix}_npvr_keep_record_v3", Bundle().apply {
            putString("recordingId", recordingId)
        })
        return recordWsSuspendCall(report) {
            npvrV3RecordWebService.keepRecording(recordingId, buildTokenOptions(config, callback))
        }
    }

    /**
     * Unlike getApproval, this goes through recordWsSuspendCall, so a missing token aborts it
     * before any request.
     */
    suspend fun setApproval(approvalId: String): Outcome<Unit, ApiResult<RecordError>> {
        val report = RequestReport("${reportPrefix}_npvr_set_approval_v3", Bundle().apply {
            putString("approvalId", approvalId)
        })
        return recordWsSuspendCall(report) {
            npvrV3RecordWebService.setApproval(approvalId, buildTokenOptions(config, callback))
        }
    }

    /**
     * Returns the recording as the server sends it after stopping, or an empty_body failure if
     * there is no body.
     */
    suspend fun stopRecording(recordingId: String): Outcome<RecordingIxreVo, ApiResult<RecordError>> {
        val report = RequestReport("${reportPrefix}_npvr_stop_record_v3", Bundle().apply {
            putString("recordingId", recordingId)
        })
        return recordWsSuspendCall(report) {
            npvrV3RecordWebService.stopRecording(recordingId, buildTokenOptions(config, callback))
        }
    }

    /**
     * The recording id is passed to the service separately, and only the two margins go into the
     * request object.
     */
    suspend fun updateRecording(updateRecordRequestDto: UpdateRecordRequestDto): Outcome<RecordingIxreVo, ApiResult<RecordError>> {
        val request = UpdateRecordingRequestIxreVo(
                updateRecordRequestDto.beginMargin,
                updateRecordRequestDto.endMargin
        )
        // No Bundle is attached, so the report does not record which recording was updated.
        val report = RequestReport("${reportPrefix}_npvr_update_record_v3")
        return recordWsSuspendCall(report) {
            npvrV3RecordWebService.updateRecording(updateRecordRequestDto.recordingId, request, buildTokenOptions(config, callback))
        }
    }
}
