/*
 * Exposes content-option lookups, SVOD subscription listing and VOD, pack and SVOD transactions as
 * suspend functions that return an Outcome. Every public call goes through the same steps. It
 * builds a report name from cachePrefix and an operation suffix. If the session repository reports
 * no valid session, it logs an "abort_not_authenticated" event and fails at once. Otherwise it
 * builds a RequestReport and passes GaiaWsUtils.gen8WsSuspendCall a lambda that constructs and
 * invokes a continuation object with this provider. The HTTP client, Retrofit instance and service
 * form a lazy chain, so none of them is built until gaiaService is first read.
 */
package app.gaia

import app.analytics.EventLogger
import android.os.Bundle
import android.text.TextUtils
import com.dalrera.android.tv.gen8.ws.transaction.GaiaTransactionWebService
import app.gaia.gen8.GaiaGen8DataServiceConfig
import app.model2.AppError
import app.model2.GroupType
import app.network.GaiaWsUtils
import app.network.UserAgentInterceptor
import okhttp3.OkHttpClient
import app.purchase.model.ConfirmTransactionResult
import app.purchase.model.ContentOptionIxreVo
import app.purchase.model.ContentsOptionIxreVo
import app.purchase.model.SvodSubscriptionIxreVo
import app.purchase.model.TransactionResponse
import app.parc.request.RequestReport
import app.model.ApiResult
import app.model.Outcome
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.repository2.SessionRepository
import org.slf4j.LoggerFactory

/**
 * Holds no mutable state of its own. The repository supplies the session check, the report
 * observer used for abort events, and the base HTTP client.
 */
internal class GaiaTransactionWsProvider internal constructor(
    val config: GaiaGen8DataServiceConfig,
    val callback: SessionRepository
) {

    // Prefix of the request report names, derived from the Gaia endpoint
    private val cachePrefix = GaiaWsUtils.getEndPointSuffix(config.endpointGaia)

    /**
     * Built from the repository's client through newBuilder, so it keeps that client's settings
     * and adds only the user-agent interceptor from config.wsUserAgent.
     */
    private val okHttpClient: OkHttpClient by lazy {
        callback.getHttpClient(false)
            .newBuilder()
            .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
            .build()
    }

    /**
     * Retrofit rejects a base URL whose path does not end in "/", so a malformed
     * config.endpointGaia throws on the first access to gaiaService, not at construction.
     */
    private val retrofitInstance: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.endpointGaia)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still create a single
     * service instance, and all later calls share it.
     */
    val gaiaService: GaiaTransactionWebService by lazy {
        retrofitInstance.create(GaiaTransactionWebService::class.java)
    }

    /**
     * Fetches purchase options for one content item. The content id goes into the report bundle
     * under "content" so the report can identify which item was queried.
     */
    suspend fun getContentOptionsV3(
        contentId: String,
        universe: GroupType
    ): Outcome<List<ContentOptionIxreVo>, ApiResult<AppError>> {

        val logName = "${cachePrefix}_content_options_v3"
        // The check runs before any report or request is built, so an expired session costs no
        // network call. The caller sees UNKNOWN_ERROR rather than a dedicated authentication
        // error.
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        val bundle = Bundle()
        bundle.putString("content", contentId)
        val requestReport = RequestReport(logName, bundle)

        // The continuation is created inside the lambda, so it only runs if and when
        // gen8WsSuspendCall invokes that block. The result type comes from this call unchanged.
        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { ContentOptionsV3Continuation(this, contentId, universe)() },
            callback
        )
    }

    /**
     * Same flow as getContentOptionsV3; only the report suffix and the continuation class differ.
     */
    suspend fun getContentOptionsV4(
        contentId: String,
        universe: GroupType
    ): Outcome<List<ContentOptionIxreVo>, ApiResult<AppError>> {

        val logName = "${cachePrefix}_content_options_v4"
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        val bundle = Bundle()
        bundle.putString("content", contentId)
        val requestReport = RequestReport(logName, bundle)

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { ContentOptionsV4Continuation(this, contentId, universe)() },
            callback
        )
    }

    /**
     * Batch variant for several content items. The ids are passed to the continuation as one
     * joined string rather than as a list.
     */
    suspend fun getContentsOptionsV3(
        contentIds: List<String>,
        universe: GroupType
    ): Outcome<List<ContentsOptionIxreVo>, ApiResult<AppError>> {

        val logName = "${cachePrefix}_contents_options_v3"
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        // Joins with commas and no spaces, e.g. ["a","b","c"] becomes "a,b,c". An empty list gives
        // an empty string, which is still sent, because nothing here rejects it.
        val listIds = TextUtils.join(",", contentIds)
        // Unlike the single-content calls, no bundle is attached, so the report does not record
        // which ids were requested.
        val requestReport = RequestReport(logName)

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { ContentsOptionsV3Continuation(this, listIds, universe)() },
            callback
        )
    }

    /**
     * Same as getContentsOptionsV3 apart from the v4 report suffix and the continuation class.
     */
    suspend fun getContentsOptionsV4(
        contentIds: List<String>,
        universe: GroupType
    ): Outcome<List<ContentsOptionIxreVo>, ApiResult<AppError>> {

        val logName = "${cachePrefix}_contents_options_v4"
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        val listIds = TextUtils.join(",", contentIds)
        val requestReport = RequestReport(logName)

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { ContentsOptionsV4Continuation(this, listIds, universe)() },
            callback
        )
    }

    /**
     * Takes no arguments, so the subscriptions returned depend only on the session held by the
     * repository.
     */
    suspend fun getSvodCustomerSubscriptions(): Outcome<List<SvodSubscriptionIxreVo>, ApiResult<AppError>> {

        val logName = "${cachePrefix}_svod_customer_subscriptions"
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        val requestReport = RequestReport(logName)

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { SvodSubscriptionsContinuation(this)() },
            callback
        )
    }

    /**
     * Unlike the other pack calls, this one also passes packId to its continuation. The report
     * carries only the name, none of the ids.
     */
    suspend fun packPlay(
        packId: String,
        offerContentId: String,
        productId: String
    ): Outcome<TransactionResponse, ApiResult<AppError>> {

        val logName = "${cachePrefix}_pack_play_v2"
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        val requestReport = RequestReport(logName)

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { PackPlayContinuation2(this, packId, offerContentId, productId)() },
            callback
        )
    }

    /**
     * Pack purchase with the offer content and product ids; it differs from packRent only in
     * suffix and continuation.
     */
    suspend fun packPurchase(
        offerContentId: String,
        productId: String
    ): Outcome<TransactionResponse, ApiResult<AppError>> {

        val logName = "${cachePrefix}_pack_purchase_v2"
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        val requestReport = RequestReport(logName)

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { PackPurchaseContinuation2(this, offerContentId, productId)() },
            callback
        )
    }

    /**
     * Pack rental; its flow is identical to packPurchase.
     */
    suspend fun packRent(
        offerContentId: String,
        productId: String
    ): Outcome<TransactionResponse, ApiResult<AppError>> {

        val logName = "${cachePrefix}_pack_rent_v2"
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        val requestReport = RequestReport(logName)

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { PackRentContinuation2(this, offerContentId, productId)() },
            callback
        )
    }

    /**
     * Also passes svodPassId alongside the offer content and product ids.
     */
    suspend fun svodPlay(
        svodPassId: String,
        offerContentId: String,
        productId: String
    ): Outcome<TransactionResponse, ApiResult<AppError>> {

        val logName = "${cachePrefix}_svod_play_v2"
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        val requestReport = RequestReport(logName)

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { SvodPlayContinuation2(this, svodPassId, offerContentId, productId)() },
            callback
        )
    }

    /**
     * The only transaction call that returns ConfirmTransactionResult instead of
     * TransactionResponse. It is also the only one that takes an entitlementId.
     */
    suspend fun vodConfirm(
        offerContentId: String,
        productId: String,
        entitlementId: String
    ): Outcome<ConfirmTransactionResult, ApiResult<AppError>> {

        val logName = "${cachePrefix}_vod_confirm_v2"
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        val requestReport = RequestReport(logName)

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { VodConfirmContinuation2(this, offerContentId, productId, entitlementId)() },
            callback
        )
    }

    /**
     * VOD play; it shares its parameters and return type with vodPurchase and vodRent.
     */
    suspend fun vodPlay(
        offerContentId: String,
        productId: String
    ): Outcome<TransactionResponse, ApiResult<AppError>> {

        val logName = "${cachePrefix}_vod_play_v2"
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        val requestReport = RequestReport(logName)

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { VodPlayContinuation2(this, offerContentId, productId)() },
            callback
        )
    }

    /**
     * VOD purchase; only the "_vod_purchase_v2" suffix and the continuation class set it apart
     * from vodRent.
     */
    suspend fun vodPurchase(
        offerContentId: String,
        productId: String
    ): Outcome<TransactionResponse, ApiResult<AppError>> {

        val logName = "${cachePrefix}_vod_purchase_v2"
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        val requestReport = RequestReport(logName)

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { VodPurchaseContinuation2(this, offerContentId, productId)() },
            callback
        )
    }

    /**
     * VOD rental. Like every method here, it needs a valid session at call time.
     */
    suspend fun vodRent(
        offerContentId: String,
        productId: String
    ): Outcome<TransactionResponse, ApiResult<AppError>> {

        val logName = "${cachePrefix}_vod_rent_v2"
        if (!callback.isSessionValid()) {
            EventLogger.logEventOfType(callback.reportObserver, "abort_not_authenticated", logName)
            return Outcome.Failure(ApiResult.AppError(AppError.UNKNOWN_ERROR))
        }

        val requestReport = RequestReport(logName)

        return GaiaWsUtils.gen8WsSuspendCall(
            true,
            requestReport,
            { VodRentContinuation2(this, offerContentId, productId)() },
            callback
        )
    }

    ///////////////////////////////////
    // Logger
    ///////////////////////////////////

    companion object {
        /**
         * A single SLF4J logger for the class, shared by all instances through the companion
         * object.
         */
        private val logger = LoggerFactory.getLogger(GaiaTransactionWsProvider::class.java)
    }
}
