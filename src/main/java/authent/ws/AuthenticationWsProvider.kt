/*
 * Exposes three remote calls (Heimdall user profiles, Daltevel user rights, Gen8 profiles from the
 * Gaia endpoint) as suspend functions that each return an Outcome. Every public method builds the
 * same query map and wraps its service call in authentWsCall, getting back either the response
 * body or an ApiResult failure. authentWsCall also passes each mapped outcome, with a
 * RequestReport named after the endpoint, to the SessionStore's report observer. The OkHttp
 * client, Retrofit instances and service proxies are all lazy, so none is built until the first
 * call needs it.
 */
package authent.ws

import app.account.auth.SessionStore
import app.network.UserAgentInterceptor
import app.model2.AppError
import app.auth2.AuthenticationConfig
import app.endpoint.ServiceNameBuilder
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome2
import app.parc.request.AnalyticsHelper
import app.parc.request.RequestReport
import app.profile.HeimdallUserProfilesIxreVo
import app.rights.UserRightsIxreVo
import auth.model.AuthentErrorIxreVo
import auth.model.Validatable
import com.dalrera.android.tv.authent.ws.gen8.Gen8ProfileWebService
import com.dalrera.android.tv.authent.ws.heimdall.HeimdallAuthentWebService
import com.dalrera.android.tv.authent.ws.daltevel.DaltevelUserRightsWebService
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import profile.Gen8ProfileIxreVo
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AuthenticationWsProvider(
    private val config: AuthenticationConfig,
    private val callback: SessionStore
) {
    companion object {
        private val logger = LoggerFactory.getLogger(AuthenticationWsProvider::class.java)
    }

    /**
     * All three Retrofit instances share this client, so the interceptor added here applies to
     * every Heimdall, Daltevel and Gaia call. It is built on first use.
     */
    private val httpClient: OkHttpClient by lazy {
        // newBuilder derives a separate client from the one the SessionStore returns, so the added
        // interceptor does not change that original client.
        callback.getClient(false).newBuilder()
            .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
            .build()
    }

    /*
     * Heimdall provider provides ws needed to retrieve user profiles
     */

    val heimdallEndpoint: String = ServiceNameBuilder.buildServiceName("heimdall", config.heimdallEndpoint)

    /**
     * The base URL is the raw config value, while heimdallEndpoint only names reports; Retrofit
     * throws when a base URL does not end with a slash, which here happens on first access.
     */
    private val heimdallRetrofitInstance: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.heimdallEndpoint)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val heimdallAuthentWebService: HeimdallAuthentWebService by lazy {
        heimdallRetrofitInstance.create(HeimdallAuthentWebService::class.java)
    }

    /*
     * Daltevel provider provides ws needed to retrieve user rights
     */

    val daltevelEndpoint: String = ServiceNameBuilder.buildServiceName("daltevel", config.daltevelEndpoint)

    private val daltevelRetrofitInstance: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.daltevelEndpoint)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val daltevelUserRightsApiWebService: DaltevelUserRightsWebService by lazy {
        daltevelRetrofitInstance.create(DaltevelUserRightsWebService::class.java)
    }

    /*
     * Gen8 provider provides ws needed to retrieve user profiles for Gen8
     */

    private val gaiaEndpoint: String = ServiceNameBuilder.buildServiceName("gaia", config.gaiaEndpoint)

    private val gen8ProfileRetrofitInstance: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.gaiaEndpoint)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val gen8ProfileApiWebService: Gen8ProfileWebService by lazy {
        gen8ProfileRetrofitInstance.create(Gen8ProfileWebService::class.java)
    }

    /**
     * Runs the call through AnalyticsHelper and turns each Outcome2 case into an Outcome: a
     * non-null, valid body is a Success, while an empty body, an invalid body, a decoded error
     * body or the original error becomes a Failure.
     */
    private suspend fun<T> authentWsCall(
        report: RequestReport,
        call: suspend () -> Response<T>
    ): Outcome<T, ApiResult<AppError>>
    {
        val outcome = AnalyticsHelper.wsSuspendCall(call, report).let {
            when (it) {
                is Outcome2.Success -> {
                    val body = it.result.body()
                    if (body != null) {
                        // Only bodies implementing Validatable are checked; any other non-null
                        // body is accepted as it is.
                        if (body is Validatable && !body.isValid()) {
                            Outcome.Failure(ApiResult.AppError(AppError.MessageError("invalid")))
                        } else {
                            Outcome.Success(body)
                        }
                    } else {
                        Outcome.Failure(ApiResult.AppError(AppError.MessageError("empty_body")))
                    }
                }
                is Outcome2.PartialOutcome -> {
                    val errorBody = it.result.errorBody()
                    if (errorBody != null) {
                        try {
                            // A field missing from the error JSON becomes an empty string in the
                            // CodedError; if reading or parsing throws, the catch below keeps the
                            // original error instead.
                            val error = Gson().fromJson(errorBody.charStream(), AuthentErrorIxreVo::class.java)
                            Outcome.Failure(
                                ApiResult.WsError(
                                    AppError.CodedError(
                                        error.internalCode ?: "",
                                        error.userMessage ?: "",
                                        error.userCode ?: "",
                                        error.appExceptionId ?: ""
                                    )
                                )
                            )
                        } catch (e: Exception) {
                            Outcome.Failure(it.error)
                        }
                    }
                    else
                        Outcome.Failure(it.error)
                }
                is Outcome2.Failure -> {
                    Outcome.Failure(it.error)
                }
            }
        }
        // Reporting happens after mapping, so the observer sees the final outcome, including
        // invalid and empty-body failures.
        callback.getReportObserver().onReportResult(report, outcome)
        return outcome
    }


    /**
     * Returns app and device from the config, plus token only when it is non-null and non-empty;
     * for example a token of "" gives a map with just app and device, while "abc" adds token=abc.
     */
    private fun buildQueryParams(config: AuthenticationConfig, token: String?): Map<String,String> {
        val queryMap = hashMapOf<String, String>()
        queryMap["app"] = config.appId
        queryMap["device"] = config.deviceId

        token?.let {
            if (it.isNotEmpty()) {
                queryMap["token"] = it
            }
        }
        return queryMap
    }

    /**
     * Each of the three public calls uses its built service name plus a distinct suffix as the
     * report name.
     */
    suspend fun getGen8Profiles(token: String?): Outcome<List<Gen8ProfileIxreVo>, ApiResult<AppError>> =
        authentWsCall(RequestReport(gaiaEndpoint + "_profiles_v2")) {
            gen8ProfileApiWebService.profiles(buildQueryParams(config, token))
        }

    suspend fun getUserProfiles(token: String?): Outcome<HeimdallUserProfilesIxreVo, ApiResult<AppError>> =
        authentWsCall(RequestReport(heimdallEndpoint + "_user_profiles_v2")) {
            heimdallAuthentWebService.userProfileV2(buildQueryParams(config, token))
        }

    /**
     * The operator code is read from the SessionStore on every call rather than cached here.
     */
    suspend fun getUsersRights(token: String?): Outcome<UserRightsIxreVo, ApiResult<AppError>> =
        authentWsCall(RequestReport(daltevelEndpoint + "_users_rights_v4")) {
            // Only the rights call also sends the operator code.
            daltevelUserRightsApiWebService.userRightsV4(buildQueryParams(config, token), callback.getOperatorCode())
        }
}
