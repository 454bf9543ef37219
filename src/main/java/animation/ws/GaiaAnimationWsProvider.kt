/*
 * Builds Retrofit clients for the animation web service and wraps each endpoint in a suspend
 * method that returns an Outcome. One OkHttp client, taken from the SessionRepository and given a
 * user agent interceptor, backs two lazily built Retrofit instances: one on config.endpointGaia
 * and one on config.endpointGaiaCdn. Each method builds a RequestReport named from an endpoint
 * prefix and the endpoint, then hands GaiaWsUtils a lambda that calls the web service with common
 * query params built from config and the repository. Structure, menu and spot content calls can
 * switch to the CDN, which passes withToken and withProfileId as false. The rest always use the
 * direct endpoint, and the favorites calls stop early when a valid session has a blank profile id.
 */
package animation.ws

import android.os.Bundle
import app.analytics.EventLogger
import app.gaia.gen8.GaiaGen8DataServiceConfig
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.network.CacheControlData
import app.network.GaiaWsUtils
import app.network.UserAgentInterceptor
import app.parc.request.RequestReport
import app.repository2.SessionRepository
import app.spot.SpotContentsResponseIxreVo
import app.spot.StructureIxreVo
import com.dalrera.android.tv.gen8.ws.animation.GaiaAnimationWebService
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Proxy for all animation webservices
 */
internal class GaiaAnimationWsProvider(
    private val config: GaiaGen8DataServiceConfig, // config from our webservices
    private val callback: SessionRepository, // callback to handle session and reports
) {

    companion object {
        private val logger = LoggerFactory.getLogger(GaiaAnimationWsProvider::class.java)
    }

    //region VARS

    /**
     * Api client
     */
    private val apiClient: OkHttpClient by lazy {
        // Built on first access rather than at construction, so the repository's client is read
        // only when the first request runs. The interceptor is added through newBuilder, which
        // leaves the repository's own client as it was, and both Retrofit instances below share
        // this one client.
        callback.getHttpClient(false).newBuilder().addInterceptor(
            UserAgentInterceptor(config.wsUserAgent)
        ).build()
    }

    /**
     * Base endpoint prefix
     */
    private val prefix: String = GaiaWsUtils.getEndPointSuffix(config.endpointGaia)
    /**
     * Both prefixes are computed eagerly in the constructor from the two endpoints. They become
     * the first part of every report service name, and selectPrefix picks between them.
     */
    private val cdnPrefix: String = GaiaWsUtils.getEndPointSuffix(config.endpointGaiaCdn)

    //endregion

    //region RETROFIT

    /**
     * retrofit instance
     */
    private val retrofitInstance: Retrofit by lazy {
        // Direct instance, rooted at config.endpointGaia, with Gson turning response bodies into
        // the VO types. Retrofit's baseUrl throws if the URL path does not end in a slash, and
        // because this is lazy, that would surface on the first request rather than at
        // construction.
        Retrofit
            .Builder()
            .baseUrl(config.endpointGaia)
            .client(apiClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    /**
     * Same setup as the direct instance but rooted at config.endpointGaiaCdn, so the same service
     * interface can be served from either host.
     */
    private val retrofitCdnInstance: Retrofit by lazy {
        Retrofit
            .Builder()
            .baseUrl(config.endpointGaiaCdn)
            .client(apiClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    /**
     * Retrofit webservice for animation
     */
    private val gaiaAnimationWebService: GaiaAnimationWebService by lazy {
        // Created once on first use; every method without a fromCdn switch calls through this
        // proxy.
        retrofitInstance.create(GaiaAnimationWebService::class.java)
    }

    private val cdnAnimationWebService: GaiaAnimationWebService by lazy {
        // Same interface on the CDN Retrofit instance, reached only when a caller passes fromCdn =
        // true to getStructure, getMenuStructure or the spot content methods.
        retrofitCdnInstance.create(GaiaAnimationWebService::class.java)
    }
    /////////////////////////////////
    //// CDN
    ////////////////////////////////

    fun selectPrefix(fromCdn:Boolean): String {
        // For example, fromCdn = true returns cdnPrefix, so a menu request reports as cdnPrefix +
        // "_menu_structure_v2", while false returns the direct prefix.
        return if(fromCdn) cdnPrefix else prefix
    }

    //endregion


    //region METHODS

    /**
     * Methods to get & cache in local the structure webservice
     * @param app : app
     * @param version : structure version
     * @param structureName : structure name
     * @param fromCdn : use CDN or not
     */
    suspend fun getStructure(
        app: String,
        version: String,
        structureName: String,
        fromCdn: Boolean = false
    ): Outcome<CacheControlData<StructureIxreVo>, ApiResult<AppError>> {

        // handle origin
        val isCdnOrigin = !fromCdn

        // init request code
        val request = RequestReport(
            serviceName = selectPrefix(fromCdn) + "_" + app + "_" + structureName + "_structure_" + version
        )

        // return call
        return GaiaWsUtils.gen8WsSuspendCallWithCacheControl(
            report = request,
            withToken = isCdnOrigin,
            call = {
                val webService = if (fromCdn) cdnAnimationWebService else gaiaAnimationWebService
                webService.getBfmRmcStructure(
                    app, version, structureName,
                    GaiaWsUtils.buildCommonQueryParams(
                        config,
                        callback,
                        withToken = isCdnOrigin,
                        withProfileId = isCdnOrigin
                    )
                )
            },
            callback = callback
        )
    }

    //region MENU
    /**
     * Methode to get & cache in local the menu webservice
     * @param menuId : menu id to get the structure for
     * @param fromCdn : use CDN or not
     */
    suspend fun getMenuStructure(
        menuId: String,
        fromCdn: Boolean
    ): Outcome<CacheControlData<StructureIxreVo>, ApiResult<AppError>> {
        // handle origin
        val isCdnOrigin = !fromCdn

        // The service name is fixed per origin, and the menu id goes into the report's Bundle
        // instead of the name.
        val request = RequestReport(
            serviceName = selectPrefix(fromCdn) + "_menu_structure_v2",
            kvStore = Bundle().apply {
                putString("menuId", menuId)
            }
        )
        // call with cache control
        return GaiaWsUtils.gen8WsSuspendCallWithCacheControl(
            report = request,
            withToken = isCdnOrigin,
            call = {
                val webService = if (fromCdn) cdnAnimationWebService else gaiaAnimationWebService
                webService.getMenuStructure(
                    menuId = menuId,
                    commonParams = GaiaWsUtils.buildCommonQueryParams(
                        config,
                        callback,
                        withToken = isCdnOrigin,
                        withProfileId = isCdnOrigin
                    )
                )
            },
            callback = callback
        )
    }
    //endregion

    //region SPOT REQUESTS

    suspend fun getSpotContentsV2(
        spotId: String,
        channelId: String?,
        fromCdn: Boolean
    ): Outcome<CacheControlData<SpotContentsResponseIxreVo>, ApiResult<AppError>> {
        // isCdnOrigin is true exactly when fromCdn is false. It sets withToken for the call
        // wrapper and both withToken and withProfileId in the query params, so CDN requests are
        // built with all three false.
        val isCdnOrigin = !fromCdn

        // The name carries the origin prefix and version suffix only; spotId and the channel id
        // are stored in the Bundle, not in the name.
        val request = RequestReport(
            serviceName = "${selectPrefix(fromCdn)}_spot_content_v2",
            kvStore = Bundle().apply {
                putString("spotId", spotId)
                // channelId may be null; Bundle.putString accepts a null value, and the web
                // service receives the same null as currentChannelId.
                putString("currentChannelId", channelId)
            }
        )
        // call with cache control
        return GaiaWsUtils.gen8WsSuspendCallWithCacheControl(
            report = request,
            withToken = isCdnOrigin,
            call = {
                val webService = if (fromCdn) cdnAnimationWebService else gaiaAnimationWebService
                webService.getSpotContentsV2(
                    spotId = spotId,
                    currentChannelId = channelId,
                    commonParams = GaiaWsUtils.buildCommonQueryParams(
                        config,
                        callback,
                        withToken = isCdnOrigin,
                        withProfileId = isCdnOrigin
                    )
                )
            },
            callback = callback
        )
    }
    /**
     * Same flow as getSpotContentsV2, differing only in the service method and the "_v3" report
     * name, so origin handling changes belong in both.
     */
    suspend fun getSpotContentsV3(
        spotId: String,
        channelId: String?,
        fromCdn: Boolean
    ): Outcome<CacheControlData<SpotContentsResponseIxreVo>, ApiResult<AppError>> {
        val isCdnOrigin = !fromCdn

        // For example, with fromCdn = false the name is prefix + "_spot_content_v3".
        val request = RequestReport(
            serviceName = "${selectPrefix(fromCdn)}_spot_content_v3",
            kvStore = Bundle().apply {
                putString("spotId", spotId)
                putString("currentChannelId", channelId)
            }
        )
        // call with cache control
        return GaiaWsUtils.gen8WsSuspendCallWithCacheControl(
            report = request,
            withToken = isCdnOrigin,
            call = {
                val webService = if (fromCdn) cdnAnimationWebService else gaiaAnimationWebService
                webService.getSpotContentsV3(
                    spotId = spotId,
                    currentChannelId = channelId,
                    commonParams = GaiaWsUtils.buildCommonQueryParams(
                        config,
                        callback,
                        withToken = isCdnOrigin,
                        withProfileId = isCdnOrigin
                    )
                )
            },
            callback = callback
        )
    }
    /**
     * Fetches one page of the user's favorites, always from the direct endpoint. It returns the
     * response without CacheControlData because it goes through gen8WsSuspendCall rather than the
     * cache control variant.
     */
    suspend fun getSpotFavoritesV2(page: Int, size: Int): Outcome<SpotContentsResponseIxreVo, ApiResult<AppError>> {
        val request = RequestReport(
            serviceName = "${prefix}_spot_favorites_v2",
        )
        // The profile is read once and passed explicitly to buildCommonQueryParams, so the profile
        // whose id was checked is the one used to build the query.
        val profile = callback.getUserProfile()

        // check for empty profile id
        if (profile.profileId.isBlank()) {
            // A blank profile id aborts only when the session is valid; with an invalid session,
            // the call still goes ahead with the blank profile.
            if (callback.isSessionValid()) {
                EventLogger.logEvent(callback.reportObserver, "abort_empty_profile_id",  "${prefix}_spot_favorites_v2")
                // Returns a Failure whose message matches the logged event name, and no network
                // call is made.
                return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_profile_id"))) // cancel call
            }
        }
        // The positional true is checkToken, as named in getSpotFavoritesV3.
        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            request,
            call = {
                gaiaAnimationWebService.getSpotFavoritesV2(page, size, GaiaWsUtils.buildCommonQueryParams(config, callback, profile, true, true))
            }, callback = callback
        )
    }
    /**
     * Same guard and call as getSpotFavoritesV2, using the "_v3" service method and report name.
     */
    suspend fun getSpotFavoritesV3(page: Int, size: Int): Outcome<SpotContentsResponseIxreVo, ApiResult<AppError>> {
        val request = RequestReport(
            serviceName = "${prefix}_spot_favorites_v3"
        )
        val profile = callback.getUserProfile()
        // check for empty profile id
        if (profile.profileId.isBlank()) {
            if (callback.isSessionValid()) {
                EventLogger.logEvent(callback.reportObserver, "abort_empty_profile_id", "${prefix}_spot_favorites_v3")
                return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_profile_id"))) // cancel call
            }
        }
        // checkToken is true, and both boolean arguments after profile are true, as in the v2
        // call.
        return GaiaWsUtils.gen8WsSuspendCall(
            checkToken = true,
            report = request,
            call = {
                gaiaAnimationWebService.getSpotFavoritesV3(page, size, GaiaWsUtils.buildCommonQueryParams(config, callback, profile,true, true))
            }, callback = callback)
    }
    /**
     * This has no fromCdn switch and always uses the direct endpoint, its prefix, withToken =
     * true and withProfileId = true.
     */
    suspend fun getSpotMoreV2(spotId: String, page: Int, size : Int): Outcome<SpotContentsResponseIxreVo, ApiResult<AppError>> {

        // spotId goes into the Bundle rather than the service name, so every spot reports under
        // the same name.
        val request = RequestReport(
            serviceName = "${prefix}_spot_more_v2",
            kvStore = Bundle().apply {
                putString("spotId", spotId)
            }
        )
        // page and size are forwarded unchanged, with no range check here.
        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            request,
            call = {
                gaiaAnimationWebService.getSpotMoreV2(
                    spotId,   page, size,
                    commonParams = GaiaWsUtils.buildCommonQueryParams(config, callback, withToken = true, withProfileId = true)
                )
            }, callback = callback)
    }
    /**
     * Same as getSpotMoreV2 but calls getSpotMoreV3 and reports as "_spot_more_v3".
     */
    suspend fun getSpotMoreV3(spotId: String, page: Int, size : Int): Outcome<SpotContentsResponseIxreVo, ApiResult<AppError>> {

        val request = RequestReport(
            serviceName = "${prefix}_spot_more_v3",
            kvStore = Bundle().apply {
                putString("spotId", spotId)
            }
        )
        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            request,
            call = {
                gaiaAnimationWebService.getSpotMoreV3(
                    spotId, page, size,
                    commonParams = GaiaWsUtils.buildCommonQueryParams(config, callback, withToken = true, withProfileId = true)
                )
            }, callback = callback)
    }
    /**
     * Purchases take no id, so the report has no Bundle and carries only the service name. The
     * request always uses the direct endpoint, with token and profile id enabled.
     */
    suspend fun getSpotPurchasesV2(page: Int, size : Int): Outcome<SpotContentsResponseIxreVo, ApiResult<AppError>> {

        val request = RequestReport(
            serviceName = "${prefix}_spot_purchases_v2"
        )
        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            request,
            call = {
                gaiaAnimationWebService.getSpotPurchasesV2(
                    page, size,
                    commonParams = GaiaWsUtils.buildCommonQueryParams(config, callback, withToken = true, withProfileId = true)
                )
            }, callback = callback)
    }
    /**
     * Mirror of getSpotPurchasesV2 for the v3 service method and report name.
     */
    suspend fun getSpotPurchasesV3(page: Int, size : Int): Outcome<SpotContentsResponseIxreVo, ApiResult<AppError>> {

        val request = RequestReport(
            serviceName = "${prefix}_spot_purchases_v3"
        )
        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            request,
            call = {
                gaiaAnimationWebService.getSpotPurchasesV3(
                    page, size,
                    commonParams = GaiaWsUtils.buildCommonQueryParams(config, callback, withToken = true, withProfileId = true)
                )
            }, callback = callback)
    }
    /**
     * This always uses the direct endpoint. The cache key carries no page or size, so all pages
     * share "<prefix>_spot_lorvetra_v2".
     */
    suspend fun getSpotLorvetraV2(page: Int, size : Int): Outcome<SpotContentsResponseIxreVo, ApiResult<AppError>> {

        val request = RequestReport(
            serviceName = "${prefix}_spot_lorvetra_v2"
        )
        // The token is checked, and both token and profile id are requested in the query params,
        // as in every direct-only method here.
        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            request,
            call = {
                gaiaAnimationWebService.getSpotLorvetraV2(
                    page, size,
                    commonParams = GaiaWsUtils.buildCommonQueryParams(config, callback, withToken = true, withProfileId = true)
                )
            }, callback = callback)
    }
    /**
     * This matches getSpotLorvetraV2 except for the method and the "_v3" key suffix.
     */
    suspend fun getSpotLorvetraV3(page: Int, size : Int): Outcome<SpotContentsResponseIxreVo, ApiResult<AppError>> {

        val request = RequestReport(
            serviceName = "${prefix}_spot_lorvetra_v3"
        )
        // Same call shape as the v2 method, with page and size passed through unchanged.
        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            request,
            call = {
                gaiaAnimationWebService.getSpotLorvetraV3(
                    page, size,
                    commonParams = GaiaWsUtils.buildCommonQueryParams(config, callback, withToken = true, withProfileId = true)
                )
            }, callback = callback)
    }
    /**
     * Tile contents page through the direct endpoint; unlike the spot content methods, this takes
     * page and size and has no fromCdn switch.
     */
    suspend fun getTileContentsV2(tileId : String, page: Int, size : Int): Outcome<SpotContentsResponseIxreVo, ApiResult<AppError>> {

        val request = RequestReport(
            serviceName = "${prefix}_tile_content_v2",
            kvStore = Bundle().apply {
                // tileId is kept in the report Bundle, so every tile shares the "_tile_content_v2"
                // name.
                putString("tileId", tileId)
            }
        )
        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            request,
            call = {
                gaiaAnimationWebService.getTileContentsV2(
                    tileId, page, size,
                    commonParams = GaiaWsUtils.buildCommonQueryParams(config, callback, withToken = true, withProfileId = true)
                )
            }, callback = callback)
    }
    /**
     * Same as getTileContentsV2 except for the v3 service method and report name.
     */
    suspend fun getTileContentsV3(tileId : String, page: Int, size : Int): Outcome<SpotContentsResponseIxreVo, ApiResult<AppError>> {

        val request = RequestReport(
            serviceName = "${prefix}_tile_content_v3",
            kvStore = Bundle().apply {
                putString("tileId", tileId)
            }
        )
        // checkToken is true here too, and the common params always include token and profile id.
        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            request,
            call = {
                gaiaAnimationWebService.getTileContentsV3(
                    tileId, page, size,
                    commonParams = GaiaWsUtils.buildCommonQueryParams(config, callback, withToken = true, withProfileId = true)
                )
            }, callback = callback)
    }



    //endregion


    //endregion
}
