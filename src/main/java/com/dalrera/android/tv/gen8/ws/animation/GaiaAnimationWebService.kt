package com.dalrera.android.tv.gen8.ws.animation

import app.spot.SpotContentsResponseIxreVo
import app.spot.StructureIxreVo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Animations ws
 */
internal interface GaiaAnimationWebService {

    /**
     * Get a menu structure
     */
    @GET("api/mobile/v2/menu/{menuId}/structure")
    suspend fun getMenuStructure(@Path("menuId") menuId: String,
                           @QueryMap commonParams: Map<String, String>)
    : Response<StructureIxreVo>

    /**
     * Get BFM/RMC structure
     */
    @GET("api/{app}/mobile/{version}/{structureName}/structure")
    suspend fun getBfmRmcStructure(@Path("app") app: String,
                             @Path("version") version: String,
                             @Path("structureName") structureName: String,
                             @QueryMap commonParams: Map<String, String>)
    : Response<StructureIxreVo>

    /**
     * Get spot contents list v2.
     */
    @GET("api/mobile/v2/spot/{spotId}/content")
    suspend fun getSpotContentsV2(@Path("spotId") spotId: String,
                            @Query("currentChannelId") currentChannelId: String?,
                            @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get spot contents list v3.
     */
    @GET("api/mobile/v3/spot/{spotId}/content")
    suspend fun getSpotContentsV3(@Path("spotId") spotId: String,
                            @Query("currentChannelId") currentChannelId: String?,
                            @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get last watched contents list v2
     */
    @GET("api/mobile/v2/spot/continue-watching")
    suspend fun getSpotContinueWatchingV2(@Query("page") page: Int,
                                @Query("size") size: Int,
                                @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get last watched contents list v3
     */
    @GET("api/mobile/v3/spot/continue-watching")
    suspend fun getSpotContinueWatchingV3(@Query("page") page: Int,
                            @Query("size") size: Int,
                            @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get spot more list v2.
     */
    @GET("api/mobile/v2/spot/{spotId}/more")
    suspend fun getSpotMoreV2(@Path("spotId") spotId: String,
                        @Query("page") page: Int,
                        @Query("size") size: Int,
                        @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get spot more list v3.
     */
    @GET("api/mobile/v3/spot/{spotId}/more")
    suspend fun getSpotMoreV3(@Path("spotId") spotId: String,
                     @Query("page") page: Int,
                     @Query("size") size: Int,
                     @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get my favorites list v2
     */
    @GET("api/mobile/v2/spot/favorites")
    suspend fun getSpotFavoritesV2(@Query("page") page: Int,
                         @Query("size") size: Int,
                         @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get my favorites list v3
     */
    @GET("api/mobile/v3/spot/favorites")
    suspend fun getSpotFavoritesV3(@Query("page") page: Int,
                          @Query("size") size: Int,
                          @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get user's purchased contents list v2
     */
    @GET("api/mobile/v2/spot/purchases")
    suspend fun getSpotPurchasesV2(@Query("page") page: Int,
                          @Query("size") size: Int,
                          @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get user's purchased contents list v3
     */
    @GET("api/mobile/v3/spot/purchases")
    suspend fun getSpotPurchasesV3(@Query("page") page: Int,
                          @Query("size") size: Int,
                          @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get rented contents list v2
     */
    @GET("api/mobile/v2/spot/lorvetra")
    suspend fun getSpotLorvetraV2(@Query("page") page: Int,
                         @Query("size") size: Int,
                         @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get rented contents list v3
     */
    @GET("api/mobile/v3/spot/lorvetra")
    suspend fun getSpotLorvetraV3(@Query("page") page: Int,
                         @Query("size") size: Int,
                         @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get tile contents list v2
     */
    @GET("api/mobile/v2/tile/{tileId}/content")
    suspend fun getTileContentsV2(@Path("tileId") tileId: String,
                        @Query("page") page: Int,
                        @Query("size") size: Int,
                        @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get tile contents list v3
     */
    @GET("api/mobile/v3/tile/{tileId}/content")
    suspend fun getTileContentsV3(@Path("tileId") tileId: String,
                         @Query("page") page: Int,
                         @Query("size") size: Int,
                         @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get contents for all audiences
     */
    @GET("api/mobile/v2/spot/all-audiences")
    suspend fun getSpotAllAudiences(@Query("page") page: Int,
                                 @Query("size") size: Int,
                                 @QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

    /**
     * Get menu preview spot contents list v1
     */
    @GET("api/mobile/v1/spot/menu-preview")
    suspend fun getSpotMenuPreview(@QueryMap commonParams: Map<String, String>):
            Response<SpotContentsResponseIxreVo>

}
