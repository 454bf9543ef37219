/*
 * Declares the Retrofit endpoints for content purchase options, SVOD subscription lookup and the
 * play, purchase, rent and confirm transactions. Every method is a suspend function returning
 * retrofit2.Response, so an HTTP error status does not throw. Callers must check isSuccessful and
 * read body() or errorBody() themselves. Each call takes a map built by the caller, whose entries
 * Retrofit appends as query parameters. Each POST also sends its request object as the body,
 * serialized by the converter configured on the Retrofit instance.
 */
package com.dalrera.android.tv.gen8.ws.transaction

import app.purchase.model.ConfirmTransactionRequest
import app.purchase.model.ConfirmTransactionResult
import app.purchase.model.ContentOptionIxreVo
import app.purchase.model.ContentsOptionIxreVo
import app.purchase.model.PackPlayTransactionRequestIxreVo
import app.purchase.model.PurchaseTransactionRequestIxreVo
import app.purchase.model.SvodPlayTransactionRequestIxreVo
import app.purchase.model.SvodSubscriptionIxreVo
import app.purchase.model.TransactionRequestIxreVo
import app.purchase.model.TransactionResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit builds the implementation from these annotations. None of the relative paths begins
 * with a slash, so each one resolves against the full base URL given to the Retrofit builder,
 * including that URL's own path.
 */
interface GaiaTransactionWebService {


    /**
     * contentIds fills a single path segment and is URL-encoded by Retrofit because encoded is not
     * set. universe is always sent, since the parameter is non-null. Retrofit rejects a null key
     * or value in commonParamsWithToken. The body is decoded as a list of ContentsOptionIxreVo.
     */
    @GET("api/mobile/v3/contents/{contentIds}/options")
    suspend fun getContentsOptionsV3(
        @Path("contentIds") contentIds: String,
        @Query("universe") universe: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<ContentsOptionIxreVo>>

    /**
     * Same parameters and response type as getContentsOptionsV3; only the version segment of the
     * path differs, so a caller can switch between them without changing its arguments.
     */
    @GET("api/mobile/v4/contents/{contentIds}/options")
    suspend fun getContentsOptionsV4(
        @Path("contentIds") contentIds: String,
        @Query("universe") universe: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<ContentsOptionIxreVo>>

    /**
     * Single-content variant: the path uses "content" rather than "contents", and the list holds
     * ContentOptionIxreVo.
     */
    @GET("api/mobile/v3/content/{contentId}/options")
    suspend fun getContentOptionsV3(
        @Path("contentId") contentId: String,
        @Query("universe") universe: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<ContentOptionIxreVo>>

    /**
     * v4 counterpart of getContentOptionsV3, with identical parameters and the same
     * ContentOptionIxreVo list in the body.
     */
    @GET("api/mobile/v4/content/{contentId}/options")
    suspend fun getContentOptionsV4(
        @Path("contentId") contentId: String,
        @Query("universe") universe: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<ContentOptionIxreVo>>

    /**
     * Check SVOD subscription for a customer.
     */
    @GET("api/mobile/v2/svod/customer/subscriptions")
    suspend fun getSvodCustomerSubscriptions(
        @QueryMap commonParams: Map<String, String>
    ): Response<List<SvodSubscriptionIxreVo>>

    /**
     * Play SVOD
     */
    @POST("api/mobile/v2/svod/play")
    suspend fun svodPlay(
        @Body transactionRequest: SvodPlayTransactionRequestIxreVo,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResponse>

    /**
     * Play pack
     */
    @POST("api/mobile/v2/pack/play")
    suspend fun packPlay(
        @Body transactionRequest: PackPlayTransactionRequestIxreVo,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResponse>

    /**
     * Play VOD
     */
    @POST("api/mobile/v2/vod/play")
    suspend fun vodPlay(
        @Body transactionRequest: TransactionRequestIxreVo,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResponse>

    /**
     * Play replay
     */
    @POST("api/mobile/v2/replay/play")
    suspend fun replayPlay(
        @Body transactionRequest: TransactionRequestIxreVo,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResponse>

    /**
     * Purchase pack
     */
    @POST("api/mobile/v2/pack/purchase")
    suspend fun packPurchase(
        @Body transactionRequest: PurchaseTransactionRequestIxreVo,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResponse>

    /**
     * Rent pack
     */
    @POST("api/mobile/v2/pack/rent")
    suspend fun packRent(
        @Body transactionRequest: TransactionRequestIxreVo,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResponse>

    /**
     * Purchase VOD
     */
    @POST("api/mobile/v2/vod/purchase")
    suspend fun vodPurchase(
        @Body transactionRequest: PurchaseTransactionRequestIxreVo,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResponse>

    /**
     * Rent VOD
     */
    @POST("api/mobile/v2/vod/rent")
    suspend fun vodRent(
        @Body transactionRequest: TransactionRequestIxreVo,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<TransactionResponse>

    /**
     * Confirm transaction
     */
    @POST("api/mobile/v2/vod/confirm")
    suspend fun vodConfirm(
        @Body transactionRequest: ConfirmTransactionRequest,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<ConfirmTransactionResult>

}
