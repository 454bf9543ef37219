/*
 * Serves store lists, store categories and store contents by combining a web service provider, a
 * local Room database and an in-memory list of stores. Store data flows from the provider through
 * the private updateStores overload, which replaces database rows per store type and adult flag,
 * and then into storeCache through updateStoresCache. The public updateStores holds a Mutex so
 * refreshes never overlap. It skips the network while the timestamp saved under the "stores"
 * feature is under a day old. Category and content lookups go straight to the provider and only
 * convert its results.
 */
package dataservice

import android.content.Context
import androidx.room.withTransaction
import app.data.entity.LastUpdateEntity
import app.gaia.gen8.GaiaGen8DataServiceConfig
import app.gen8.convert.Gen8Converters
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.Item
import app.repository2.SessionRepository
import app.repository2.StoreRepository
import com.dalrera.android.tv.gen8.database.Gen8Database
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import gaia.store.GaiaStoreWsProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ixrevo.StoreIxreVo

/**
 * Implementation of [StoreRepository] for GAIA.
 * @param context the [Context] of the application.
 * @param callback the [SessionRepository] handed to the store web service provider.
 */
class GaiaGen8StoreDataServiceImpl(
    context: Context,
    private val config: GaiaGen8DataServiceConfig,
    callback: SessionRepository
) : StoreRepository {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(GaiaGen8StoreDataServiceImpl::class.java)
    }

    private val database = Gen8Database.getInstance(context)
    private val dataSource = GaiaStoreWsProvider(config, callback)
    /**
     * Guarded by synchronized on itself. It is filled only from the database by updateStoresCache
     * and emptied by clearStores.
     */
    private val storeCache = mutableListOf<Store>()
    /**
     * Serializes the public updateStores so two refreshes never write the same tables at once.
     */
    private val mutex = Mutex()

    /**
     * Starts a refresh on the IO dispatcher at construction, so the database and storeCache begin
     * filling without blocking the caller.
     */
    init {
        CoroutineScope(Dispatchers.IO).launch {
            updateStores()
        }
    }

    override suspend fun clearStores() {
        // NonCancellable lets the cache, the store rows and the "stores" timestamp all be cleared
        // even if the caller is cancelled. With the timestamp gone, the next updateStores finds
        // lastUpdate null and fetches again.
        withContext(NonCancellable) {
            synchronized(storeCache) {
                storeCache.clear()
            }
            database.storeDao().deleteAll()
            database.lastUpdateDao().deleteByFeature("stores")
        }
    }

    override suspend fun getStoreCategories(storeId: String):
        Outcome<List<Item>, ApiResult<AppError>> {
        // A success is converted item by item with toPurchase, so it keeps its size. A failure's
        // error is carried into a new Failure unchanged.
        return when (val outcome = dataSource.getCategories(storeId)) {
            is Outcome.Success -> {
                Outcome.Success(
                    outcome.value.map { item -> Gen8Converters.toPurchase(item) }
                )
            }
            is Outcome.Failure -> {
                Outcome.Failure(outcome.error)
            }
        }
    }

    override fun getStore(storeId: String): Store? {
        // This method does not suspend. It launches a refresh in the background and answers at
        // once from storeCache as it stands at call time.
        CoroutineScope(Dispatchers.IO).launch {
            updateStores()
        }
        synchronized(storeCache) {
            return storeCache.firstOrNull { it.id == storeId }
        }
    }

    override suspend fun fetchStore(storeId: String): Store? {
        // Unlike getStore, this waits for the refresh and then reads the database rather than the
        // cache.
        updateStores()
        return database.storeDao().findById(storeId)?.let { entity ->
            Gen8Converters.toStore(entity)
        }
    }

    override suspend fun getStoreContents(categoryId: String, page: Int, size: Int):
        Outcome<List<Content>, ApiResult<AppError>> {
        // Uses the V3 products call when seriesAndPackEnabled is false and the V4 call otherwise.
        return when (
            val outcome = if (config.seriesAndPackEnabled.not()) {
                dataSource.getProductsV3(categoryId, page, size)
            } else {
                dataSource.getProductsV4(categoryId, page, size)
            }
            ) {
            is Outcome.Success -> {
                Outcome.Success(
                    outcome.value.mapNotNull { content -> Gen8Converters.toContent(content) }
                )
            }
            is Outcome.Failure -> {
                Outcome.Failure(outcome.error)
            }
        }
    }

    override suspend fun getStoresBySiCode(siCode: String): List<Store> {
        updateStores()
        val storesIds = database.storeSiCodeDao().findBySiCode(siCode).map { it.storeId }
        // Returns early so findByIds is never queried with an empty id list.
        if (storesIds.isEmpty()) return emptyList()
        return database.storeDao().findByIds(storesIds).map { Gen8Converters.toStore(it) }
    }

    override suspend fun getStores(): List<Store> {
        updateStores()
        return database.storeDao().findAll().map { Gen8Converters.toStore(it) }
    }

    override suspend fun getCategories(categoryId: String):
        Outcome<List<Item>, ApiResult<AppError>> {
        return when (val outcome = dataSource.getSubCategories(categoryId)) {
            is Outcome.Success -> {
                Outcome.Success(outcome.value.map { Gen8Converters.toPurchase(it) })
            }
            is Outcome.Failure -> {
                Outcome.Failure(outcome.error)
            }
        }
    }

    override suspend fun getCategoryContents(categoryId: String, size: Int):
        Outcome<List<Content>, ApiResult<AppError>> {
        return when (
            val outcome = if (config.seriesAndPackEnabled.not()) {
                // Same as getStoreContents, but the page is always 0.
                dataSource.getProductsV3(categoryId, 0, size)
            } else {
                dataSource.getProductsV4(categoryId, 0, size)
            }
            ) {
            is Outcome.Success -> {
                Outcome.Success(
                    outcome.value.mapNotNull { item -> Gen8Converters.toContent(item) }
                )
            }
            is Outcome.Failure -> {
                Outcome.Failure(outcome.error)
            }
        }
    }

    override suspend fun updateStores(forceUpdate: Boolean): Outcome<Boolean, Nothing?> {
        // The lock is taken before try, so finally only unlocks a mutex this call actually holds.
        mutex.lock()
        try {
            // With all three store types disabled, this reports success without touching the
            // database or the cache.
            if (!config.storesVodEnabled && !config.storesSvodEnabled &&
                !config.storesReplayEnabled
            ) {
                return Outcome.Success(true)
            }
            // The age limit is 1000*60*60*24 = 86,400,000 ms. For example, a timestamp 90,000,000
            // ms old triggers a refresh, while one 80,000,000 ms old does not.
            val lastUpdate = database.lastUpdateDao().findByFeature("stores")
            // Stores are refreshed when forced, never fetched yet, or older than one day
            if (forceUpdate || lastUpdate == null ||
                System.currentTimeMillis() - lastUpdate.lastUpdate > 1000 * 60 * 60 * 24
            ) {
                // Once started, the refresh runs through every enabled type and always reloads the
                // cache, even if the caller is cancelled.
                return withContext(NonCancellable) {
                    var isSuccess = true
                    if (config.storesReplayEnabled) {
                        isSuccess = updateStores(dataSource.getStoresReplay(), "replay", false)
                    }
                    if (config.storesSvodEnabled) {
                        // Each fetch is placed before "&& isSuccess", so it still runs after an
                        // earlier failure. For example, if replay fails (false) and svod succeeds,
                        // isSuccess becomes true && false = false.
                        isSuccess =
                            updateStores(dataSource.getStoresSvod(), "svod", false) && isSuccess
                        if (config.allowAdultStores) {
                            isSuccess =
                                updateStores(dataSource.getStoresSvodAdult(), "svod", true) &&
                                    isSuccess
                        }
                    }
                    if (config.storesVodEnabled) {
                        isSuccess = updateStores(dataSource.getStoresVod(), "vod", false) &&
                            isSuccess
                        if (config.allowAdultStores) {
                            isSuccess =
                                updateStores(dataSource.getStoresVodAdult(), "vod", true) &&
                                    isSuccess
                        }
                    }
                    // The timestamp is written only when every fetch succeeded. After any failure,
                    // the next call fetches all types again.
                    if (isSuccess) {
                        database.lastUpdateDao().insertAll(
                            LastUpdateEntity(
                                "stores",
                                "",
                                System.currentTimeMillis()
                            )
                        )
                    }
                    // Reloads the cache even after a partial failure, so it shows the types that
                    // did update plus the rows kept for the types that failed.
                    updateStoresCache()
                    Outcome.Success(isSuccess)
                }
            } else {
                // Within the day limit, the database may already hold rows while this instance's
                // cache is still empty, so the cache is loaded from the database.
                if (storeCache.isEmpty()) {
                    updateStoresCache()
                }
                return Outcome.Success(true)
            }
        } finally {
            mutex.unlock()
        }
    }

    /**
     * On success, this deletes the store rows and si-code rows matching type and fromAdult, then
     * inserts the fresh ones, all in one transaction. On failure, it leaves the existing rows
     * untouched, discards the error and returns false.
     */
    private suspend fun updateStores(
        outcome: Outcome<List<StoreIxreVo>, ApiResult<AppError>>,
        type: String,
        fromAdult: Boolean
    ): Boolean {
        return when (outcome) {
            is Outcome.Success -> {
                database.withTransaction {
                    // Deleting before inserting removes stores that the service no longer returns.
                    // Adult and non-adult lists of the same type, such as "svod", are replaced
                    // separately.
                    database.storeDao().deleteByTypeAndAdult(type, fromAdult)
                    database.storeSiCodeDao().deleteByTypeAndAdult(type, fromAdult)
                    outcome.value.forEach { storeWs ->
                        database.storeDao().insertAll(
                            Gen8Converters.toStoreEntity(
                                storeWs,
                                type,
                                fromAdult
                            )
                        )
                        // One store can yield several si-code rows. getStoresBySiCode uses these
                        // rows to map an si code back to store ids.
                        Gen8Converters.toEntities(storeWs, type, fromAdult).forEach { item ->
                            database.storeSiCodeDao().insertAll(item)
                        }
                    }
                }
                true
            }
            is Outcome.Failure -> {
                false
            }
        }
    }

    private suspend fun updateStoresCache() {
        // Reads from the database outside the lock, then swaps the list contents inside
        // synchronized, so getStore never sees a half-filled cache.
        val stores = database.storeDao().findAll().map { Gen8Converters.toStore(it) }
        synchronized(storeCache) {
            storeCache.clear()
            storeCache.addAll(stores)
        }
    }
}
