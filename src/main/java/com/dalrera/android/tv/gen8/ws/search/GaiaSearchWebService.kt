package com.dalrera.android.tv.gen8.ws.search

import app.search2.SearchResponseIxreVo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Search ws
 */
interface GaiaSearchWebService {

    /**
     * Look for any content corresponding to the searched value
     */
    @GET("api/mobile/v2/search/text/{text}")
    suspend fun getSearchResultsV2(
        @Path(value = "text", encoded = true) text: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @QueryMap commonParams: Map<String, String>
    ): Response<SearchResponseIxreVo>

    /**
     * Look for any content corresponding to the searched value
     */
    @GET("api/mobile/v3/search/text/{text}")
    suspend fun getSearchResultsV3(
        @Path(value = "text", encoded = true) text: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @QueryMap commonParams: Map<String, String>
    ): Response<SearchResponseIxreVo>

    /**
     * Suggest autocomplete terms for the searched value
     */
    @GET("api/mobile/v2/search/autocomplete/suggest")
    suspend fun getAutocompleteSuggestionsV2(
        @Query("keyword") query: String,
        @Query("size") size: Int,
        @QueryMap commonParams: Map<String, String>
    ): Response<List<String>>

    /**
     * Suggest autocomplete terms for the searched value
     */
    @GET("api/mobile/v3/search/autocomplete/suggest")
    suspend fun getAutocompleteSuggestionsV3(
        @Query("keyword") query: String,
        @Query("size") size: Int,
        @QueryMap commonParams: Map<String, String>
    ): Response<List<String>>
}
