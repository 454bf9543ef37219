/*
 * Serves subscription and purchase data for the Gen8 middleware by turning web-service replies
 * into app models and keeping a cached list of SVOD store ids. Offer lookups go through
 * GaiaTransactionWsProvider; each raw option is then resolved against the session callback (replay
 * catalog, channel EPG) and the local Room store table. The purchase-link methods each map one
 * provider call to a URL string, passing failures through unchanged. SVOD subscriptions live in
 * three places kept in step: the Room table, a "svod_subscriptions" timestamp row and an in-memory
 * list. All three are changed only under one mutex.
 */
package app.gaia.gen8

import android.content.Context
import androidx.room.withTransaction
import contentoption.ChannelContent
import app.content.options.ContentOption
import app.content.options.Gen8ContentOptions
import app.content.options.ProductContentOptions
import app.content.ContentOption as ReplayContentOption
import app.contentoption.ContentOption as VodContentOption
import app.data.entity.LastUpdateEntity
import app.gaia.GaiaTransactionWsProvider
import app.gen8.convert.Gen8Converters
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.GroupType
import app.purchase.model.ContentOptionIxreVo
import app.purchase.model.SvodSubscriptionIxreVo
import app.repository2.SessionRepository
import app.repository2.SubscriptionRepository
import com.dalrera.android.tv.gen8.database.Gen8Database
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * Implementation of [SubscriptionRepository ] for Gen8 MW data
 *
 */
class GaiaGen8TransactionDataServiceImpl(
    context: Context,
    private val config: GaiaGen8DataServiceConfig,
    private val callback: SessionRepository,
    doUpdateDuringInit : Boolean = true
) : SubscriptionRepository {

    companion object {
        private val log = LoggerFactory.getLogger(GaiaGen8TransactionDataServiceImpl::class.java)
    }

    /**
     * Room database shared through Gen8Database.getInstance; holds stores, SVOD subscriptions and
     * per-feature last-update timestamps.
     */
    private val database = Gen8Database.getInstance(context)

    /**
     * Every network call in this class goes through this provider, built from the same config and
     * callback.
     */
    private val contentSource = GaiaTransactionWsProvider(config, callback)

    /**
     * In-memory copy of the storeId of each stored SVOD subscription row. It is filled from the
     * database, never straight from the network reply.
     */
    private val svodSubscriptions: MutableList<String> = mutableListOf()

    /**
     * Management of concurrent entry
     */
    private val mutex = Mutex()

    /**
     * The scope is created inline and not kept, so this first refresh runs in the background and
     * is not tied to this object's lifetime. Calling updateSvodSubscriptions with no argument uses
     * the default for forceUpdate declared by the interface.
     */
    init {
        if (doUpdateDuringInit){
            CoroutineScope(Dispatchers.Default).launch {
                updateSvodSubscriptions()
            }
        }
    }

    /**
     * Runs under NonCancellable so that a cancelled caller cannot leave the list, table and
     * timestamp half-cleared. Taking the mutex keeps the clear from interleaving with a refresh.
     */
    override suspend fun clearSubscriptions() {
        withContext(NonCancellable) {
            mutex.withLock {
                synchronized(svodSubscriptions) {
                    svodSubscriptions.clear()
                }
                database.svodSubscriptionDao().deleteAll()
                // Removing the timestamp row makes the next updateSvodSubscriptions miss the
                // freshness check and fetch from the network.
                database.lastUpdateDao().deleteByFeature("svod_subscriptions")
            }
        }
    }

    /**
     * Chooses the model by the option's context, compared in lowercase, so "REPLAY" and "replay"
     * are handled alike. Returns null for an unknown context, an empty replay catalog or a missing
     * EPG. The callers catch anything this throws.
     */
    private suspend fun toAbstractGen8ContentOption(contentOptionIxreVo : ContentOptionIxreVo) : ContentOption? {
        val option: ContentOption?
        when (contentOptionIxreVo.context.lowercase()) {
            "replay" -> {
                // FIXME: REPLAY may return multiple broadcaster
                val replayContentOptions = callback.getReplayCatalog(contentOptionIxreVo.storeId)
                // Prefers the first catalog entry with access. For example, for [A(no access),
                // B(access)] it picks B; for [A(no access)] it falls back to A; for an empty list
                // the option is dropped.
                val replayContentOption = replayContentOptions.firstOrNull { it.hasAccess } ?: replayContentOptions.firstOrNull() ?: return null
                val dtoStore = database.storeDao().findById(contentOptionIxreVo.storeId)
                // A store id with no local row still yields an option, just with a null store.
                val store = if (dtoStore != null) {
                    Gen8Converters.toStore(dtoStore)
                } else {
                    null
                }
                option = ReplayContentOption(
                    store,
                    contentOptionIxreVo,
                    replayContentOption
                )
            }
            "epg" -> {
                // The !! throws when channelId is null. The callers catch that and drop the option
                // or the whole product.
                val epg = callback.getChannelEpg(contentOptionIxreVo.channelId!!)
                option = if (epg != null) {
                    ChannelContent(
                        contentOptionIxreVo,
                        epg
                    )
                } else {
                    return null
                }
            }
            "svod", "tvod" -> {
                val dtoStore = database.storeDao().findById(contentOptionIxreVo.storeId)
                val store = if (dtoStore != null) {
                    Gen8Converters.toStore(dtoStore)
                } else {
                    null
                }
                option = VodContentOption(
                    store,
                    contentOptionIxreVo
                )
            }
            else -> {
                return null
            }
        }
        return option
    }

    /**
     * config.seriesAndPackEnabled selects the V4 endpoint over V3. Each option is converted on its
     * own, so one bad option does not affect the others.
     */
    override suspend fun getOffer(
        contentId: String,
        universe: GroupType
    ): Outcome<Gen8ContentOptions, ApiResult<AppError>> {

        val contentOptions = if (!config.seriesAndPackEnabled) {
            contentSource.getContentOptionsV3(contentId, universe)
        } else {
            contentSource.getContentOptionsV4(contentId, universe)
        }

        return when (contentOptions) {
            is Outcome.Success -> {
                 val options = mutableListOf<ContentOption>()
                 contentOptions.value.forEach {
                     // Wraps each option separately, so an exception in one conversion drops only
                     // that option.
                     try {
                         val option = toAbstractGen8ContentOption(it)
                         option?.let {
                            options.add(option)
                         }
                     } catch (e: Exception) {
                         // an option that cannot be converted is skipped
                     }
                 }

                Outcome.Success(Gen8ContentOptions(options))
            }
            is Outcome.Failure -> {
                // Failures are re-wrapped, not converted, so the caller sees the provider's
                // ApiResult error as it came back.
                Outcome.Failure(contentOptions.error)
            }
        }
    }

    /**
     * Confirms the entitlement through contentSource.vodConfirm.
     */
    override suspend fun hasEntitlement(
        offerContentId: String,
        productId: String,
        entitlementId: String
    ): Outcome<Boolean, ApiResult<AppError>> {
        // Only the isSuccess flag of the response is returned.
        return when (val result = contentSource.vodConfirm(
            offerContentId = offerContentId,
            productId = productId,
            entitlementId = entitlementId
        )) {
            is Outcome.Success -> Outcome.Success(result.value.isSuccess)
            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    /**
     * Batch form of getOffer with the same V3/V4 switch. Here the try spans a whole product, so
     * any option that throws discards every option of that product.
     */
    override suspend fun getOffers(
        contentIds: List<String>,
        universe: GroupType
    ): Outcome<List<ProductContentOptions>, ApiResult<AppError>> {
        val contentOptions = if (!config.seriesAndPackEnabled) {
            contentSource.getContentsOptionsV3(contentIds, universe)
        } else {
            contentSource.getContentsOptionsV4(contentIds, universe)
        }
        return when (contentOptions) {
            is Outcome.Success -> {
                val productsOptions = mutableListOf<ProductContentOptions>()
                contentOptions.value.forEach { productOptions ->
                    try {
                        val options = mutableListOf<ContentOption>()
                        productOptions.options.forEach {
                            val option = toAbstractGen8ContentOption(it)
                            option?.let {
                                options.add(option)
                            }
                        }

                        productsOptions.add(ProductContentOptions(productOptions.productId, Gen8ContentOptions(options)))
                    } catch (e: Exception) {
                        // a product whose options cannot be converted is skipped
                    }
                }
                Outcome.Success(productsOptions)
            }
            is Outcome.Failure -> {
                Outcome.Failure(contentOptions.error)
            }
        }
    }

    /**
     * Renew link comes from contentSource.packPurchase.
     */
    override suspend fun getRenewUrl(
        offerContentId: String,
        productId: String
    ): Outcome<String, ApiResult<AppError>> {
        return when (val result = contentSource.packPurchase(
            offerContentId,
            productId
        )) {
            is Outcome.Success -> {
                Outcome.Success(result.value.url)
            }
            is Outcome.Failure -> {
                Outcome.Failure(result.error)
            }
        }
    }

    /**
     * Purchase link comes from contentSource.vodPurchase.
     */
    override suspend fun getPurchaseUrl(
        offerContentId: String,
        productId: String
    ): Outcome<String, ApiResult<AppError>> {
        return when (val result = contentSource.vodPurchase(
            offerContentId,
            productId
        )) {
            is Outcome.Success -> {
                Outcome.Success(result.value.url)
            }
            is Outcome.Failure -> {
                Outcome.Failure(result.error)
            }
        }
    }

    /**
     * Passes the SVOD pass id together with the offer and product to contentSource.svodPlay.
     */
    override suspend fun getSvodPassUrl(svodPassId: String, offerContentId: String, productId: String): Outcome<String, ApiResult<AppError>> {
        return when (val result = contentSource.svodPlay(
            svodPassId = svodPassId,
            offerContentId = offerContentId,
            productId = productId
        )) {
            is Outcome.Success -> {
                Outcome.Success(result.value.url)
            }
            is Outcome.Failure -> {
                Outcome.Failure(result.error)
            }
        }
    }

    /**
     * Cancel link comes from contentSource.vodPlay.
     */
    override suspend fun getCancelUrl(
        offerContentId: String,
        productId: String
    ): Outcome<String, ApiResult<AppError>> {
        return when (val result = contentSource.vodPlay(
            offerContentId,
            productId
        )) {
            is Outcome.Success -> {
                Outcome.Success(result.value.url)
            }
            is Outcome.Failure -> {
                Outcome.Failure(result.error)
            }
        }
    }

    /**
     * Upgrade link comes from contentSource.packRent.
     */
    override suspend fun getUpgradeUrl(
        offerContentId: String,
        productId: String
    ): Outcome<String, ApiResult<AppError>> {
        return when (val result = contentSource.packRent(
            offerContentId,
            productId
        )) {
            is Outcome.Success -> {
                Outcome.Success(result.value.url)
            }
            is Outcome.Failure -> {
                Outcome.Failure(result.error)
            }
        }
    }



    /**
     * Refreshes at most once per 86400000 ms (24 hours) unless forceUpdate is set. Example: a
     * timestamp written 10 hours ago with forceUpdate false skips the network. The return inside
     * withLock leaves the function directly, and the lock is still released because withLock is
     * inline and unlocks in a finally block.
     */
    override suspend fun updateSvodSubscriptions(forceUpdate : Boolean): Outcome<Boolean, Nothing?> {
        return mutex.withLock {
            val lastUpdate = database.lastUpdateDao().findByFeature("svod_subscriptions")
            val now = System.currentTimeMillis()
            return if (!forceUpdate && lastUpdate != null && now - lastUpdate.lastUpdate <= 86400000L) {
                // The network is skipped here, but the list may still be empty after a restart, so
                // it is reloaded from the table. A non-empty list is trusted as it is.
                if (svodSubscriptions.isEmpty()) {
                    val list = database.svodSubscriptionDao().findAll()
                    // svodSubscriptions is also touched by reset(), under the same mutex; every
                    // access is still wrapped in synchronized.
                    synchronized(svodSubscriptions) {
                        svodSubscriptions.addAll(list.map { it.storeId })
                    }
                }
                Outcome.Success(true)
            } else {
                // NonCancellable keeps the table write, timestamp and list reload together once
                // the fetch has started.
                withContext(NonCancellable) {
                    val outcome = contentSource.getSvodCustomerSubscriptions()
                    val isSuccess = updateSvodSubscriptions(outcome)
                    // The timestamp is written only on success, so after a failed fetch the next
                    // call retries at once.
                    if (isSuccess) {
                        database.lastUpdateDao().insertAll(
                            LastUpdateEntity(
                                feature = "svod_subscriptions",
                                version = "",
                                lastUpdate = System.currentTimeMillis()
                            )
                        )
                    }
                    // Reloaded from the table in both cases. After a failure the list therefore
                    // shows the rows stored earlier, not an empty list.
                    val list = database.svodSubscriptionDao().findAll()
                    synchronized(svodSubscriptions) {
                        svodSubscriptions.clear()
                        svodSubscriptions.addAll(list.map { it.storeId })
                    }
                    Outcome.Success(isSuccess)
                }
            }
        }
    }

    /**
     * Checkout link comes from contentSource.vodRent.
     */
    override suspend fun getCheckoutUrl(
        offerContentId: String,
        productId: String
    ): Outcome<String, ApiResult<AppError>> {
        return when(val result = contentSource.vodRent(offerContentId, productId)) {
            is Outcome.Success -> {
                Outcome.Success(result.value.url)
            }
            is Outcome.Failure -> {
                Outcome.Failure(result.error)
            }
        }
    }

    /**
     * Passes the pack id together with the offer and product to contentSource.packPlay.
     */
    override suspend fun getPackUrl(
        packId: String,
        offerContentId: String,
        productId: String,
    ): Outcome<String, ApiResult<AppError>> {
        return when (val result = contentSource.packPlay(
            packId,
            offerContentId,
            productId
        )) {
            is Outcome.Success -> {
                Outcome.Success(result.value.url)
            }
            is Outcome.Failure -> {
                Outcome.Failure(result.error)
            }
        }
    }

    /**
     * Replaces the table in one transaction, so readers never see it emptied but not yet refilled.
     * A successful empty reply clears all rows and still returns true.
     */
    private suspend fun updateSvodSubscriptions(outcome: Outcome<List<SvodSubscriptionIxreVo>, ApiResult<AppError>>): Boolean {
        return when (outcome) {
            is Outcome.Success -> {
                database.withTransaction {
                    database.svodSubscriptionDao().deleteAll()
                    outcome.value.forEach {
                        database.svodSubscriptionDao()
                            .insertAll(
                                Gen8Converters.toTagModel(it)
                            )
                    }
                }
                true
            }
            is Outcome.Failure -> {
                // A failed reply leaves the table untouched.
                false
            }
        }
    }

}
