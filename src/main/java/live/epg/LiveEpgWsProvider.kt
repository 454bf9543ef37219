/*
 * Gives access to the EPG CDN through a lazily built chain: the OkHttp client, then the Retrofit
 * instance, then the EpgWebService, all created on the first call. downloadDb fetches a database
 * by name and getEpgVersion fetches version info. Each runs through
 * WelleTixUtils.welleTixSuspendCall with a RequestReport named by cdnUrl plus a suffix. Each
 * returns an Outcome holding either the result or an ApiResult<AppError>.
 */
package live.epg

import app.epg.service.LiveDataServiceConfig
import app.model2.AppError
import app.model.ApiResult
import app.model.Outcome
import app.parc.request.RequestReport
import app.repository3.SessionRepository
import com.dalrera.android.tv.live.ws.epg.EpgWebService
import epg.version2.EpgVersionIxreVo
import live.ws.WelleTixUtils
import app.network.UserAgentInterceptor
import okhttp3.ResponseBody
import org.slf4j.LoggerFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LiveEpgWsProvider(
    private val config: LiveDataServiceConfig,
    private val callback: SessionRepository
) {
    companion object {
        private val log = LoggerFactory.getLogger(LiveEpgWsProvider::class.java)
    }

    /* CDN web service name, prefix of the request report names */
    val cdnUrl = WelleTixUtils.buildServiceName("cdn",
            config.endpointCdn)

    /**
     * Created on first access from callback.getHttpClient(false). A UserAgentInterceptor for
     * config.wsUserAgent is added before the client is built, and every EPG call shares this
     * client.
     */
    private val okHttpClient by lazy {
        callback.getHttpClient(false)
                .newBuilder()
                .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
                .build()
    }

    private val cdnRetrofitInstance by lazy {
        // Retrofit rejects a base URL that does not end with "/", so config.endpointCdn must end
        // with one.
        Retrofit.Builder()
                .baseUrl(config.endpointCdn)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    private val epgWebService by lazy {
        cdnRetrofitInstance.create(EpgWebService::class.java)
    }

    suspend fun downloadDb(name: String): Outcome<ResponseBody, ApiResult<AppError>> {
        // The report is named cdnUrl followed by "_epg_zip", which keeps download requests apart
        // from version requests in reports.
        return WelleTixUtils.welleTixSuspendCall(RequestReport(cdnUrl + "_epg_zip"), {
            epgWebService.downloadDb(name)
        }, callback)
    }

    suspend fun getEpgVersion(): Outcome<EpgVersionIxreVo, ApiResult<AppError>> {
        return WelleTixUtils.welleTixSuspendCall(RequestReport(cdnUrl + "_epg_version_v1"), {
            // Query parameters are built from config and the session repository on every call, so
            // they reflect current session state.
            epgWebService.getEpgVersion(WelleTixUtils.buildQueryParams(config, callback, false, true))
        }, callback)
    }
}
