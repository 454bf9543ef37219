/*
 * Wraps two Retrofit services for catalog data: one on the Gaia endpoint for calls tied to a user
 * profile (favorites, continue watching, favorite ids), and one on the CDN endpoint for content
 * reads (detail, episodes, packs, similar, pack movies). Both services share one lazily built HTTP
 * client, which is derived from the session client and adds the configured User-Agent. Each
 * profile-bound method first reads the profile, then checks the session, the profile id and the
 * token in that order; if any check fails, it logs an abort event and returns a Failure without
 * touching the network. CDN methods skip these checks and attach the requested id to the report
 * bundle. Every network call goes through GaiaWsUtils.gen8WsSuspendCall, which receives a
 * RequestReport named after the endpoint and a lambda that performs the actual request.
 */
package app.content.gaia

import android.os.Bundle
import app.model.catalog.ContentDetailIxreVo
import app.model.catalog.ContinueWatchingIxreVo
import app.model.catalog.DeleteFavoriteIdIxreVo
import ixrevo.DeleteFavoritesIxreVo
import app.model.catalog.FavoriteIdIxreVo
import app.model.catalog.GetContentPacksResponseIxreVo
import app.model.catalog.GetEpisodesResponseIxreVo
import app.model.catalog.GetPackMoviesResponseIxreVo
import com.dalrera.android.tv.gen8.ws.content.CdnContentWebService
import com.dalrera.android.tv.gen8.ws.content.GaiaContentWebService
import gaia.model.ContentIxreVo
import app.model.ApiResult
import app.model.Outcome
import app.parc.request.RequestReport
import app.network.GaiaWsUtils
import app.network.UserAgentInterceptor
import app.repository2.SessionRepository
import channel.dto.ContentRequest
import app.gaia.gen8.GaiaGen8DataServiceConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.model2.AppError
import app.model2.EpgSource
import app.model2.GroupType
import app.model2.SortMode
import app.model2.SortOrder
import app.analytics.EventLogger
import org.slf4j.LoggerFactory

/**
 * The callback supplies everything session-related used here: the base HTTP client, the user
 * profile, the session validity check and the reportObserver that receives abort events. The
 * config supplies the two base URLs, the User-Agent and the input for common query parameters.
 */
internal class RemoteContentSource(private val config: GaiaGen8DataServiceConfig,
                                   private val callback: SessionRepository) {

    companion object {
        private val logger = LoggerFactory.getLogger(RemoteContentSource::class.java)
    }

    // Préfixes des noms de requêtes remontés dans les rapports et événements
    private val gaiaEndpointSuffix = GaiaWsUtils.getEndPointSuffix(config.endpointGaia)
    /**
     * Both suffixes are computed once, at construction, from the configured URLs. Each method
     * appends its own name to one of them, so a content-detail request is reported as "<cdn
     * suffix>_content_detail_v2", while a favorites add is reported as "<gaia
     * suffix>_add_favorites_v1".
     */
    private val cdnEndpointSuffix = GaiaWsUtils.getEndPointSuffix(config.endpointGaiaCdn)

    // HttpClient de la session, avec l'User-Agent spécifique ajouté aux headers
    private val sessionClient by lazy {
        // The client is built on first use rather than at construction. OkHttp's newBuilder
        // creates a separate client from a copy of the session client's settings, so the
        // User-Agent interceptor is added only to this derived client and the session's own client
        // is left unchanged.
        callback.getHttpClient(false)
                .newBuilder()
                .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
                .build()
    }

    // Endpoint des API Gaia Gen8
    private val retrofitInstance by lazy {
        // Retrofit rejects a base URL whose path does not end in "/", so config.endpointGaia must
        // follow that rule, or the first Gaia call will throw while this lazy value is being
        // built.
        val builder = Retrofit.Builder().apply {
            baseUrl(config.endpointGaia)
            client(sessionClient)
            addConverterFactory(GsonConverterFactory.create())
        }
        builder.build()
    }

    // Endpoint CDN des API Gaia Gen8
    private val retrofitCdnInstance by lazy {
        // This instance reuses the same derived client, so CDN requests carry the same User-Agent
        // and share connections with Gaia requests. Only the base URL differs between the two
        // instances.
        val builder = Retrofit.Builder().apply {
            baseUrl(config.endpointGaiaCdn)
            client(sessionClient)
            addConverterFactory(GsonConverterFactory.create())
        }
        builder.build()
    }

    /**
     * The chain of lazy values (client, Retrofit instance, service proxy) is resolved on the first
     * CDN call, not when the class is constructed.
     */
    private val cdnContentWebService by lazy {
        retrofitCdnInstance.create(CdnContentWebService::class.java)
    }

    /**
     * The Gaia proxy is resolved the same way on the first profile-bound call. A misconfigured
     * Gaia URL therefore surfaces at that call, not at construction.
     */
    private val gaiaContentWebService by lazy {
        retrofitInstance.create(GaiaContentWebService::class.java)
    }

    /**
     * The guard sequence below is repeated verbatim in every profile-bound method. Only the first
     * failing check is reported: an invalid session returns AbortNoUser, while a blank profile id
     * or a blank token returns a MessageError carrying the same text as the logged event name.
     */
    suspend fun addFavorite(contentId: String, universe: GroupType): Outcome<Unit, ApiResult<AppError>> {
        val endpoint = "${gaiaEndpointSuffix}_add_favorites_v1"

        // The profile is read before the session check, but it is used only once all three checks
        // have passed. A whitespace-only profile id or token counts as blank and aborts the call.
        val profile = callback.getUserProfile()
        if (!callback.isSessionValid()) {
            EventLogger.logEvent(callback.reportObserver, "abort_not_authenticated", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.AbortNoUser))
        }

        if (profile.profileId.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_profile_id", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_profile_id")))
        }

        if (profile.token.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_token", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_token")))
        }

        // The first argument is true for every profile-bound call and false for every CDN call in
        // this class. Query parameters are built inside the lambda, so they reflect the profile
        // and config at the moment the wrapper invokes the request.
        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            RequestReport(endpoint),
            {
                gaiaContentWebService.addFavorite(
                    profile.profileId,
                    contentId,
                    universe.value,
                    GaiaWsUtils.buildCommonQueryParams(config, callback, profile, true, false))
            },
            callback
        )
    }

    /**
     * The guards and the call shape match addFavorite exactly. Only the reported endpoint name and
     * the service method differ, so the same contentId and universe pair is sent to the removal
     * endpoint.
     */
    suspend fun deleteFavorite(contentId: String, universe: GroupType): Outcome<Unit, ApiResult<AppError>> {
        val endpoint = "${gaiaEndpointSuffix}_del_favorites_v1"

        val profile = callback.getUserProfile()
        if (!callback.isSessionValid()) {
            EventLogger.logEvent(callback.reportObserver, "abort_not_authenticated", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.AbortNoUser))
        }

        if (profile.profileId.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_profile_id", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_profile_id")))
        }

        if (profile.token.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_token", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_token")))
        }

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            RequestReport(endpoint),
            {
                gaiaContentWebService.deleteFavorite(
                    profile.profileId,
                    contentId,
                    universe.value,
                    GaiaWsUtils.buildCommonQueryParams(config, callback, profile, true, false))
            },
            callback
        )
    }

    /**
     * The request body is mapped only after the guards pass, so aborted calls do no mapping work.
     * For example, two ContentRequest entries become a body holding two DeleteFavoriteIdIxreVo
     * items, each built from productId and universe.value. An empty list still sends a request
     * with an empty list in the body.
     */
    suspend fun deleteFavorites(favorites: List<ContentRequest>): Outcome<Unit, ApiResult<AppError>> {
        val endpoint = "${gaiaEndpointSuffix}_del_multiple_favorites_v1"

        val profile = callback.getUserProfile()
        if (!callback.isSessionValid()) {
            EventLogger.logEvent(callback.reportObserver, "abort_not_authenticated", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.AbortNoUser))
        }

        if (profile.profileId.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_profile_id", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_profile_id")))
        }

        if (profile.token.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_token", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_token")))
        }

        val body = DeleteFavoritesIxreVo(favorites.map {
            DeleteFavoriteIdIxreVo(it.productId, it.universe.value)
        })

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            RequestReport(endpoint),
            {
                gaiaContentWebService.deleteFavorites(
                    profile.profileId,
                    body,
                    GaiaWsUtils.buildCommonQueryParams(config, callback, profile, true, false))
            },
            callback
        )
    }

    /**
     * CDN reads run without any session, profile id or token check. The report bundle carries the
     * content id under "content", so failures can be traced to a specific item. The third argument
     * passed to getContentDetail is always false here.
     */
    suspend fun getContentDetail(contentId: String, universe: GroupType): Outcome<ContentDetailIxreVo, ApiResult<AppError>> {
        val endpoint = "${cdnEndpointSuffix}_content_detail_v2"

        val bundle = Bundle().apply {
            putString("content", contentId)
        }

        return GaiaWsUtils.gen8WsSuspendCall(
            false,
            RequestReport(endpoint, bundle),
            {
                cdnContentWebService.getContentDetail(
                    contentId,
                    universe.value,
                    false,
                    GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback
        )
    }

    /**
     * The page and size values are forwarded unchanged, with no range check. The sort enums are
     * sent as their value strings, and the report records only the content id, not the paging or
     * sort values.
     */
    suspend fun getContentEpisodes(contentId: String,
                                   page: Int,
                                   size: Int,
                                   sortOrder: SortOrder,
                                   sortMode: SortMode): Outcome<GetEpisodesResponseIxreVo, ApiResult<AppError>> {
        val endpoint = "${cdnEndpointSuffix}_content_episodes_v2"

        val bundle = Bundle().apply {
            putString("content", contentId)
        }

        return GaiaWsUtils.gen8WsSuspendCall(
            false,
            RequestReport(endpoint, bundle),
            {
                cdnContentWebService.getContentEpisodes(
                    contentId,
                    page,
                    size,
                    sortOrder.value,
                    sortMode.value,
                    GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback
        )
    }

    /**
     * This method follows the same shape as getContentEpisodes but has no sort parameters. It
     * reports the content id under "content" and forwards page and size as they are.
     */
    suspend fun getContentPacks(contentId: String,
                                page: Int,
                                size: Int): Outcome<GetContentPacksResponseIxreVo, ApiResult<AppError>> {
        val endpoint = "${cdnEndpointSuffix}_content_packs_v2"

        val bundle = Bundle().apply {
            putString("content", contentId)
        }

        return GaiaWsUtils.gen8WsSuspendCall(
            false,
            RequestReport(endpoint, bundle),
            {
                cdnContentWebService.getContentPacks(
                    contentId,
                    page,
                    size,
                    GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback
        )
    }

    /**
     * The params map carries at most one entry. If storeId is given, only storeId is sent, even
     * when a context is also present. For example, storeId "s1" with a non-null context sends
     * {storeId=s1}, a null storeId with a context sends {context=<value>}, and two nulls send an
     * empty map.
     */
    suspend fun getContentSimilar(contentId: String,
                                  storeId: String?,
                                  similarContext: EpgSource?): Outcome<List<ContentIxreVo>?, ApiResult<AppError>> {
        // Le storeId est prioritaire sur le contexte de similarité
        val params = hashMapOf<String, String>().apply {
            if (storeId != null) {
                put("storeId", storeId)
            } else if (similarContext != null) {
                put("context", similarContext.value)
            }
        }

        val endpoint = "${cdnEndpointSuffix}_content_similar_v2"

        val bundle = Bundle().apply {
            putString("content", contentId)

            // Unlike the request params, the report bundle records both storeId and context
            // whenever they are non-null. A report can therefore list a context that was never
            // sent to the server.
            storeId?.run { putString("storeId", this) }
            similarContext?.run { putString("context", similarContext.value) }
        }

        return GaiaWsUtils.gen8WsSuspendCall(
            false,
            RequestReport(endpoint, bundle),
            {
                cdnContentWebService.getContentSimilar(
                    contentId,
                    params,
                    GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback
        )
    }

    /**
     * The body is identical to getContinueWatchingsV3 except for the reported endpoint name and
     * the service method. The success value is a nullable list, so callers must handle null as
     * well as an empty list.
     */
    suspend fun getContinueWatchingsV2(): Outcome<List<ContinueWatchingIxreVo>?, ApiResult<AppError>> {
        val endpoint = "${gaiaEndpointSuffix}_continue_watching_v2"

        val profile = callback.getUserProfile()
        if (!callback.isSessionValid()) {
            EventLogger.logEvent(callback.reportObserver, "abort_not_authenticated", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.AbortNoUser))
        }

        if (profile.profileId.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_profile_id", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_profile_id")))
        }

        if (profile.token.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_token", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_token")))
        }

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            RequestReport(endpoint),
            {
                gaiaContentWebService.getContinueWatchingV2(
                    profile.profileId,
                    GaiaWsUtils.buildCommonQueryParams(config, callback, profile, true, false))
            },
            callback
        )
    }

    /**
     * This method uses the same guards, flags and common query parameters as V2; only the endpoint
     * name "_continue_watching_v3" and the service method called differ.
     */
    suspend fun getContinueWatchingsV3(): Outcome<List<ContinueWatchingIxreVo>?, ApiResult<AppError>> {
        val endpoint = "${gaiaEndpointSuffix}_continue_watching_v3"

        val profile = callback.getUserProfile()
        if (!callback.isSessionValid()) {
            EventLogger.logEvent(callback.reportObserver, "abort_not_authenticated", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.AbortNoUser))
        }

        if (profile.profileId.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_profile_id", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_profile_id")))
        }

        if (profile.token.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_token", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_token")))
        }

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            RequestReport(endpoint),
            {
                gaiaContentWebService.getContinueWatchingV3(
                    profile.profileId,
                    GaiaWsUtils.buildCommonQueryParams(config, callback, profile, true, false))
            },
            callback
        )
    }

    /**
     * The guards match those of the other profile-bound calls. The server result is passed through
     * as a nullable list of FavoriteIdIxreVo without any filtering.
     */
    suspend fun getFavoriteIdsV1(): Outcome<List<FavoriteIdIxreVo>?, ApiResult<AppError>> {
        val endpoint = "${gaiaEndpointSuffix}_favorite_ids_v1"

        val profile = callback.getUserProfile()
        if (!callback.isSessionValid()) {
            EventLogger.logEvent(callback.reportObserver, "abort_not_authenticated", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.AbortNoUser))
        }

        if (profile.profileId.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_profile_id", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_profile_id")))
        }

        if (profile.token.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_token", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_token")))
        }

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            RequestReport(endpoint),
            {
                gaiaContentWebService.getFavoriteIdsV1(
                    profile.profileId,
                    GaiaWsUtils.buildCommonQueryParams(config, callback, profile, true, false))
            },
            callback
        )
    }

    /**
     * This method is identical to getFavoriteIdsV1 apart from the reported endpoint name and the
     * service method, so both versions return the same Outcome type.
     */
    suspend fun getFavoriteIdsV2(): Outcome<List<FavoriteIdIxreVo>?, ApiResult<AppError>> {
        val endpoint = "${gaiaEndpointSuffix}_favorite_ids_v2"

        val profile = callback.getUserProfile()
        if (!callback.isSessionValid()) {
            EventLogger.logEvent(callback.reportObserver, "abort_not_authenticated", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.AbortNoUser))
        }

        if (profile.profileId.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_profile_id", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_profile_id")))
        }

        if (profile.token.isBlank()) {
            EventLogger.logEvent(callback.reportObserver, "abort_empty_token", endpoint)
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("abort_empty_token")))
        }

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            RequestReport(endpoint),
            {
                gaiaContentWebService.getFavoriteIdsV2(
                    profile.profileId,
                    GaiaWsUtils.buildCommonQueryParams(config, callback, profile, true, false))
            },
            callback
        )
    }

    /**
     * The report bundle stores the id under "packId" rather than "content", so reports for this
     * endpoint are keyed differently from the other CDN reads. Paging values are forwarded without
     * checks.
     */
    suspend fun getPackMovies(packId: String,
                              page: Int,
                              size: Int): Outcome<GetPackMoviesResponseIxreVo, ApiResult<AppError>> {
        val endpoint = "${cdnEndpointSuffix}_pack_movies_v2"

        val bundle = Bundle().apply {
            putString("packId", packId)
        }

        return GaiaWsUtils.gen8WsSuspendCall(
            false,
            RequestReport(endpoint, bundle),
            {
                cdnContentWebService.getPackMovies(
                    packId,
                    page,
                    size,
                    GaiaWsUtils.buildCommonQueryParamsWithDefaults(config, callback)
                )
            },
            callback
        )
    }

}
