package com.dalrera.android.tv.gen8.ws.content

import app.model.catalog.ContinueWatchingIxreVo
import app.model.catalog.FavoriteIdIxreVo
import ixrevo.DeleteFavoritesIxreVo
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Gaia content ws
 */
interface GaiaContentWebService {

    /**
     * Add a new favorite content for a given profile
     */
    @PUT("api/mobile/v1/profiles/{profileId}/favorites/{contentId}")
    suspend fun addFavorite(
            @Path("profileId") profileId: String,
            @Path("contentId") contentId: String,
            @Query("universe") universe: String,
            @QueryMap commonParamsWithToken: Map<String, String>):
            Response<Unit>

    /**
     * Delete a favorite content for a given profile
     */
    @DELETE("api/mobile/v1/profiles/{profileId}/favorites/{contentId}")
    suspend fun deleteFavorite(
            @Path("profileId") profileId: String,
            @Path("contentId") contentId: String,
            @Query("universe") universe: String,
            @QueryMap commonParamsWithToken: Map<String, String>):
            Response<Unit>

    /**
     * Delete a collection of contents for a given profile
     */
    @HTTP(method = "DELETE", path = "api/mobile/v1/profiles/{profileId}/favorites", hasBody = true)
    suspend fun deleteFavorites(
            @Path("profileId") profileId: String,
            @Body favoriteIdsRequest: DeleteFavoritesIxreVo,
            @QueryMap commonParamsWithToken: Map<String, String>):
            Response<Unit>

    /**
     * Return all favorite ids for a specific profile id
     */
    @GET("api/mobile/v1/profiles/{profileId}/favoriteIds")
    suspend fun getFavoriteIdsV1(
            @Path("profileId") profileId: String,
            @QueryMap commonParamsWithToken: Map<String, String>):
            Response<List<FavoriteIdIxreVo>>

    /**
     * Return all favorite ids for a specific profile id
     */
    @GET("api/mobile/v2/profiles/{profileId}/favoriteIds")
    suspend fun getFavoriteIdsV2(
            @Path("profileId") profileId: String,
            @QueryMap commonParamsWithToken: Map<String, String>):
            Response<List<FavoriteIdIxreVo>>

    /**
     * Retrieve a list of ongoing medias for a specific profile id
     */
    @GET("api/mobile/v2/profiles/{profileId}/continue-watching")
    suspend fun getContinueWatchingV2(
            @Path("profileId") profileId: String,
            @QueryMap commonParamsWithToken: Map<String, String>):
            Response<List<ContinueWatchingIxreVo>>

    /**
     * Retrieve a list of ongoing medias for a specific profile id
     */
    @GET("api/mobile/v3/profiles/{profileId}/continue-watching")
    suspend fun getContinueWatchingV3(
            @Path("profileId") profileId: String,
            @QueryMap commonParamsWithToken: Map<String, String>):
            Response<List<ContinueWatchingIxreVo>>

    /**
     * Delete selected elements from CW list
     */
    @HTTP(method = "DELETE", path = "api/mobile/v2/profiles/{profileId}/continue-watching", hasBody = true)
    suspend fun deleteContinueWatchings(
        @Path("profileId") profileId: String,
        @Body continueWatchingIdsRequest: List<String>,
        @QueryMap commonParamsWithToken: Map<String, String>):
            Response<Unit>
}
