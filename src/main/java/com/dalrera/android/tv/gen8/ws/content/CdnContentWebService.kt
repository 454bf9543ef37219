package com.dalrera.android.tv.gen8.ws.content

import app.model.catalog.ContentDetailIxreVo
import app.model.catalog.GetContentPacksResponseIxreVo
import app.model.catalog.GetEpisodesResponseIxreVo
import app.model.catalog.GetPackMoviesResponseIxreVo
import gaia.model.ContentIxreVo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Contents network request (served by the CDN)
 */
interface CdnContentWebService {

    /**
     * Get one content detail
     */
    @GET("api/mobile/v2/content/{contentId}/detail")
    suspend fun getContentDetail(
            @Path("contentId") contentId: String,
            @Query("universe") universe: String,
            @Query("isProductSeasonWithEpisodes") isProductSeasonWithEpisodes:Boolean,
            @QueryMap cdnCommonParams: Map<String, String>):
            Response<ContentDetailIxreVo>

    /**
     * Get bonuses for one product
     */
    @GET("api/mobile/v1/content/{contentId}/bonuses")
    suspend fun getContentBonuses(
            @Path("contentId") contentId: String,
            @QueryMap cdnCommonParams: Map<String, String>):
            Response<Any>

    /**
     * Get Similar contents of one content
     */
    @GET("api/mobile/v2/content/{contentId}/similar")
    suspend fun getContentSimilar(
            @Path("contentId") contentId: String,
            @QueryMap params:Map<String,String>,
            @QueryMap cdnCommonParams: Map<String, String>):
            Response<List<ContentIxreVo>>

    /**
     * Get one content episodes
     */
    @GET("api/mobile/v2/content/{contentId}/episodes")
    suspend fun getContentEpisodes(
            @Path("contentId") contentId: String,
            @Query("page") page:Int,
            @Query("size") size:Int,
            @Query("sorting") sorting:String,
            @Query("sortBy") sortBy: String,
            @QueryMap cdnCommonParams: Map<String, String>):
            Response<GetEpisodesResponseIxreVo>

    /**
     * Get one content packs
     */
    @GET("api/mobile/v2/content/{contentId}/packs")
    suspend fun getContentPacks(
            @Path("contentId") contentId: String,
            @Query("page") page:Int,
            @Query("size") size:Int,
            @QueryMap cdnCommonParams: Map<String, String>):
            Response<GetContentPacksResponseIxreVo>

    /**
     * Get movies in a pack
     */
    @GET("api/mobile/v2/pack/{packId}/movies")
    suspend fun getPackMovies(
            @Path("packId") packId: String,
            @Query("page") page: Int,
            @Query("size") size: Int,
            @QueryMap cdnCommonParams: Map<String, String>):
            Response<GetPackMoviesResponseIxreVo>

}
