package com.dalrera.android.tv.gen8.ws.store

import gaia.model.ContentIxreVo
import ixrevo.CategoryIxreVo
import ixrevo.StoreIxreVo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Store and Products network request (served by the CDN)
 */
internal interface GaiaCdnStoreWebService {

    /**
     * Get Replay Store
     */
    @GET("api/mobile/v2/stores/replay")
    suspend fun storesReplay(
        @QueryMap cdnCommonParams: Map<String, String>):
            Response<List<StoreIxreVo>>

    /**
     * Get SVOD Adult Store
     */
    @GET("api/mobile/v2/stores/svod/adult")
    suspend fun storesSvodAdult(
        @QueryMap cdnCommonParams: Map<String, String>):
            Response<List<StoreIxreVo>>

    /**
     * Get SVOD Store
     */
    @GET("api/mobile/v2/stores/svod")
    suspend fun storesSvod(
        @QueryMap cdnCommonParams: Map<String, String>):
            Response<List<StoreIxreVo>>

    /**
     * Get VOD Adult Store
     */
    @GET("api/mobile/v2/stores/vod/adult")
    suspend fun storesVodAdult(
        @QueryMap cdnCommonParams: Map<String, String>):
            Response<List<StoreIxreVo>>

    /**
     * Get VOD Store
     */
    @GET("api/mobile/v2/stores/vod")
    suspend fun storesVod(
        @QueryMap cdnCommonParams: Map<String, String>):
            Response<List<StoreIxreVo>>

    /**
     * Get categories of a store
     */
    @GET("api/mobile/v2/store/{storeId}/categories")
    suspend fun getCategories(
        @Path("storeId") storeId: String,
        @QueryMap cdnCommonParams: Map<String, String>):
            Response<List<CategoryIxreVo>>

    /**
     * Get all subcategories
     */
    @GET("api/mobile/v2/category/{categoryId}/subcategories")
    suspend fun getSubCategories(
        @Path("categoryId") categoryId: String,
        @QueryMap cdnCommonParams: Map<String, String>):
            Response<List<CategoryIxreVo>>

    /**
     * Get all products of a category v3
     */
    @GET("api/mobile/v3/category/{categoryId}/products")
    suspend fun getProductsV3(
        @Path("categoryId") categoryId: String,
        @Query("page") page:Int,
        @Query("size") size:Int,
        @QueryMap cdnCommonParams: Map<String, String>):
            Response<List<ContentIxreVo>>

    /**
     * Get all products of a category v4
     */
    @GET("api/mobile/v4/category/{categoryId}/products")
    suspend fun getProductsV4(
        @Path("categoryId") categoryId: String,
        @Query("page") page:Int,
        @Query("size") size:Int,
        @QueryMap cdnCommonParams: Map<String, String>):
            Response<List<ContentIxreVo>>
}
