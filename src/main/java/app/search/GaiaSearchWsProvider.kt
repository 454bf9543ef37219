/*
 * Wraps the Gaia search web service in suspend calls that each return an Outcome holding either
 * the decoded data or an ApiResult error. The OkHttp client, the Retrofit instance and the service
 * proxy form a lazy chain, so none is built until the first search call. Every request goes
 * through GaiaWsUtils.gen8WsSuspendCall with token checking, a RequestReport named after cacheKey,
 * and the common query parameters with a token but no profile id. The text-search methods also
 * emit a report event carrying the result size on success.
 */
package app.search

import android.net.Uri
import app.gaia.gen8.GaiaGen8DataServiceConfig
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.network.GaiaWsUtils
import app.network.UserAgentInterceptor
import app.parc.request.RequestReport
import app.repository2.SessionRepository
import app.search2.SearchResponseIxreVo
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.gen8.ws.search.GaiaSearchWebService
import org.slf4j.LoggerFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GaiaSearchWsProvider(
    private val config: GaiaGen8DataServiceConfig,
    private val callback: SessionRepository
) {

    companion object{
        private val logger = LoggerFactory.getLogger(GaiaSearchWsProvider::class.java)
    }

    /**
     * Computed once at construction from the configured endpoint, then used as the prefix of every
     * report and event name, giving names such as "<cacheKey>_search_text_v2".
     */
    private val cacheKey = GaiaWsUtils.getEndPointSuffix(config.endpointGaia)

    /**
     * Takes the session repository's shared client and derives a copy that also sets the
     * configured user agent.
     */
    private val clientLazy = lazy {
        callback.getHttpClient(false)
            .newBuilder()
            .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
            .build()
    }

    private val retrofitLazy = lazy {
        Retrofit.Builder()
            .baseUrl(config.endpointGaia)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val webServiceLazy = lazy {
        retrofitInstance.create(GaiaSearchWebService::class.java)
    }

    /**
     * These delegated properties read their Lazy fields during construction, so the Lazy fields
     * must be declared above them; otherwise the delegate would still be null.
     */
    private val gaiaSearchWebService by webServiceLazy

    private val client by clientLazy
    private val retrofitInstance by retrofitLazy

    suspend fun getAutocompleteSuggestionsV2(query: String, limit: Int): Outcome<List<String>, ApiResult<AppError>> {
        // The lambda is handed to gen8WsSuspendCall rather than run here, so token checking and
        // error mapping wrap the actual web-service call.
        return GaiaWsUtils.gen8WsSuspendCall(checkToken = true, report = RequestReport("${cacheKey}_search_autocomplete_v2"), {
            gaiaSearchWebService.getAutocompleteSuggestionsV2(
                query,
                limit,
                GaiaWsUtils.buildCommonQueryParams(
                    config,
                    callback,
                    withToken = true,
                    withProfileId = false
                )
            )
        }, callback)
    }

    suspend fun getAutocompleteSuggestionsV3(query: String, limit: Int): Outcome<List<String>, ApiResult<AppError>> {
        return GaiaWsUtils.gen8WsSuspendCall(checkToken = true, report = RequestReport("${cacheKey}_search_autocomplete_v3"), {
            gaiaSearchWebService.getAutocompleteSuggestionsV3(
                query,
                limit,
                GaiaWsUtils.buildCommonQueryParams(
                    config,
                    callback,
                    withToken = true,
                    withProfileId = false
                )
            )
        }, callback)
    }

    suspend fun getSearchResultsV2(
        query: String,
        offset: Int,
        itemPerPage: Int
    ): Outcome<SearchResponseIxreVo, ApiResult<AppError>> {

        // Unlike the autocomplete methods, the query is percent-encoded before the call, so "a b"
        // is passed as "a%20b".
        return GaiaWsUtils.gen8WsSuspendCall(checkToken = true, report = RequestReport("${cacheKey}_search_text_v2"), {
            gaiaSearchWebService.getSearchResultsV2(
                Uri.encode(query),
                offset,
                itemPerPage,
                GaiaWsUtils.buildCommonQueryParams(
                    config,
                    callback,
                    withToken = true,
                    withProfileId = false
                )
            )
        }, callback).doOnSuccess {
            // The event is emitted only on success and carries the response's size, so failed
            // searches produce no data event.
            callback.reportObserver.onEvent(
                Event.builder()
                    .setType("data_${cacheKey}_search_text_v2")
                    .setValue("size:${it.size}")
                    .build()
            )
        }
    }

    /**
     * This mirrors getSearchResultsV2, differing only in the service method and the report and
     * event names.
     */
    suspend fun getSearchResultsV3(
        query: String,
        offset: Int,
        itemPerPage: Int
    ): Outcome<SearchResponseIxreVo, ApiResult<AppError>> {

        return GaiaWsUtils.gen8WsSuspendCall(checkToken = true, report = RequestReport("${cacheKey}_search_text_v3"), {
            gaiaSearchWebService.getSearchResultsV3(
                Uri.encode(query),
                offset,
                itemPerPage,
                GaiaWsUtils.buildCommonQueryParams(
                    config,
                    callback,
                    withToken = true,
                    withProfileId = false
                )
            )
        }, callback).doOnSuccess {
            callback.reportObserver.onEvent(
                Event.builder()
                    .setType("data_${cacheKey}_search_text_v3")
                    .setValue("size:${it.size}")
                    .build()
            )
        }

    }


}
