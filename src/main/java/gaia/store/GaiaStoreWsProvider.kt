/*
 * Wraps a Retrofit client for a CDN store web service and exposes suspend calls that fetch
 * categories, paged product lists and several store lists. Each call goes through
 * GaiaWsUtils.gen8WsSuspendCall with token checking off, a RequestReport named from the endpoint
 * suffix plus a per-call tag, and common query parameters built from the config and session
 * repository. The HTTP client, Retrofit instance and service are built lazily in a chain, so none
 * of them exists until the first call. Each result is an Outcome holding either the parsed list or
 * an ApiResult wrapping an AppError.
 */
package gaia.store

import app.gaia.gen8.GaiaGen8DataServiceConfig
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.network.GaiaWsUtils
import app.network.UserAgentInterceptor
import app.parc.request.RequestReport
import app.repository2.SessionRepository
import com.dalrera.android.tv.gen8.ws.store.GaiaCdnStoreWebService
import gaia.model.ContentIxreVo
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import org.slf4j.LoggerFactory
import ixrevo.CategoryIxreVo
import ixrevo.StoreIxreVo

class GaiaStoreWsProvider(
    private val config: GaiaGen8DataServiceConfig,
    private val callback: SessionRepository
) {
    companion object {
        private val LOG = LoggerFactory.getLogger(GaiaStoreWsProvider::class.java)
    }

    /**
     * Computed once at construction from the CDN endpoint. Every report name below is this suffix
     * followed by a per-call tag, such as the suffix plus "_categories_v2".
     */
    private val cacheKey = GaiaWsUtils.getEndPointSuffix(config.endpointGaiaCdn)

    /**
     * newBuilder copies the session repository's client, so adding the user agent interceptor here
     * leaves that shared client unchanged while this provider's requests carry config.wsUserAgent.
     */
    private val httpClient by lazy {
        callback.getHttpClient(false)
            .newBuilder()
            .addInterceptor(
                UserAgentInterceptor(config.wsUserAgent)
            )
            .build()
    }

    /**
     * Retrofit checks the base URL only when this first runs, so an unusable endpointGaiaCdn
     * surfaces on the first web service call, not at construction.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.endpointGaiaCdn)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Reading service forces retrofit, which forces httpClient. Kotlin's default lazy is
     * synchronized, so concurrent first calls still build each object once.
     */
    private val service: GaiaCdnStoreWebService by lazy {
        retrofit.create(GaiaCdnStoreWebService::class.java)
    }

    // ---------------------------------------------------------------
    // WS call methods
    // ---------------------------------------------------------------
    suspend fun getCategories(categoryKey: String): Outcome<List<CategoryIxreVo>, ApiResult<AppError>> {
        // The common query parameters are built inside the call lambda, so they are computed each
        // time the request runs rather than once per provider.
        return GaiaWsUtils.gen8WsSuspendCall(
            checkToken = false,
            report = RequestReport("${cacheKey}_categories_v2"),
            call = {
                service.getCategories(
                    categoryKey,
                    cdnCommonParams = GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback = callback
        )
    }

    /**
     * Passes page and count through unchanged. Nothing here checks them for range, so the server
     * decides how zero or negative values behave.
     */
    suspend fun getProductsV3(
        categoryKey: String,
        page: Int,
        count: Int
    ): Outcome<List<ContentIxreVo>, ApiResult<AppError>>  {
        return GaiaWsUtils.gen8WsSuspendCall(
            checkToken = false,
            report = RequestReport("${cacheKey}_category_products_v3"),
            call = {
                service.getProductsV3(
                    categoryKey,
                    page,
                    count,
                    cdnCommonParams = GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback = callback
        )
    }

    /**
     * Same shape as getProductsV3 but calls the v4 service method and reports under its own tag,
     * so failures of the two versions can be told apart.
     */
    suspend fun getProductsV4(
        categoryKey: String,
        page: Int,
        count: Int
    ): Outcome<List<ContentIxreVo>, ApiResult<AppError>>  {
        return GaiaWsUtils.gen8WsSuspendCall(
            checkToken = false,
            report = RequestReport("${cacheKey}_category_products_v4"),
            call = {
                service.getProductsV4(
                    categoryKey,
                    page,
                    count,
                    cdnCommonParams = GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback = callback
        )
    }

    /**
     * The store list calls take no arguments: each one differs from the others only in the service
     * method and the report tag.
     */
    suspend fun getStoresReplay(): Outcome<List<StoreIxreVo>, ApiResult<AppError>>  {
        return GaiaWsUtils.gen8WsSuspendCall(
            checkToken = false,
            report = RequestReport("${cacheKey}_stores_replay_v2"),
            call = {
                service.storesReplay(
                    cdnCommonParams = GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback = callback
        )
    }

    suspend fun getStoresSvod(): Outcome<List<StoreIxreVo>, ApiResult<AppError>>  {
        return GaiaWsUtils.gen8WsSuspendCall(
            checkToken = false,
            report = RequestReport("${cacheKey}_stores_svod_v2"),
            call = {
                service.storesSvod(
                    cdnCommonParams = GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback = callback
        )
    }

    /**
     * Adult store lists use their own endpoint and report name. This provider does no filtering of
     * its own between the adult and non-adult variants.
     */
    suspend fun getStoresSvodAdult(): Outcome<List<StoreIxreVo>, ApiResult<AppError>>  {
        return GaiaWsUtils.gen8WsSuspendCall(
            checkToken = false,
            report = RequestReport("${cacheKey}_stores_svod_adult_v2"),
            call = {
                service.storesSvodAdult(
                    cdnCommonParams = GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback = callback
        )
    }

    suspend fun getStoresVod(): Outcome<List<StoreIxreVo>, ApiResult<AppError>>  {
        return GaiaWsUtils.gen8WsSuspendCall(
            checkToken = false,
            report = RequestReport("${cacheKey}_stores_vod_v2"),
            call = {
                service.storesVod(
                    cdnCommonParams = GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback = callback
        )
    }

    suspend fun getStoresVodAdult(): Outcome<List<StoreIxreVo>, ApiResult<AppError>>  {
        return GaiaWsUtils.gen8WsSuspendCall(
            checkToken = false,
            report = RequestReport("${cacheKey}_stores_vod_adult_v2"),
            call = {
                service.storesVodAdult(
                    cdnCommonParams = GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback = callback
        )
    }

    /**
     * Mirrors getCategories with the same key parameter and token setting, but hits the
     * subcategory endpoint under a separate report name.
     */
    suspend fun getSubCategories(categoryKey: String): Outcome<List<CategoryIxreVo>, ApiResult<AppError>>  {
        return GaiaWsUtils.gen8WsSuspendCall(
            checkToken = false,
            report = RequestReport("${cacheKey}_subcategories_v2"),
            call = {
                service.getSubCategories(
                    categoryKey,
                    cdnCommonParams = GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback = callback
        )
    }
}
