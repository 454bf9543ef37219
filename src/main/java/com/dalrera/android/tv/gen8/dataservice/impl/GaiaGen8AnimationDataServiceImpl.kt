/*
 * Implements MenuRepository on top of a web-service provider and a local database with expiring
 * rows. Structure requests (the three fixed menus and menus by id) first look for an unexpired
 * structure row and, on a miss, call the provider, store the result when it has an expiry, and
 * convert it. Spot contents by id work the same way in the spot table, but only non-empty item
 * lists are stored, and empty results are reported through the callback's reportObserver. Paged
 * requests never touch the database; each calls a V2 or V3 provider method depending on
 * config.seriesAndPackEnabled. Every structure lookup also starts a background purge of expired
 * rows in both tables.
 */
package com.dalrera.android.tv.gen8.dataservice.impl

import android.content.Context
import animation.ws.GaiaAnimationWsProvider
import gaia.model.ContentIxreVo
import app.data.entity.SpotContentsEntity
import app.data.entity.StructureEntity
import app.gaia.gen8.GaiaGen8DataServiceConfig
import app.gen8.convert.Gen8Converters
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.SpotContents
import app.model2.Structure
import app.network.CacheControlData
import app.repository2.MenuRepository
import app.repository2.SessionRepository
import app.spot.SpotContentsResponseIxreVo
import app.spot.StructureIxreVo
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.gen8.database.Gen8Database
import com.dalrera.android.tv.gen8.model.Content
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * The context is used only to obtain the database instance; config and callback go to the
 * provider, and callback also receives report events.
 */
internal class GaiaGen8AnimationDataServiceImpl(
    context: Context,
    private val config: GaiaGen8DataServiceConfig,
    private val callback: SessionRepository,
) : MenuRepository {

    companion object {
        private val LOG = LoggerFactory.getLogger(GaiaGen8AnimationDataServiceImpl::class.java)
    }

    /**
     * Holds two tables used here: structures keyed by structure or menu id, and spot contents
     * keyed by a spot cache key; each row carries an expiration time that is compared with
     * System.currentTimeMillis().
     */
    private val database = Gen8Database.getInstance(context)

    /**
     * Despite its name, this is the network provider: every remote call goes through it, and it
     * also supplies the prefix used in report event types.
     */
    private val cache = GaiaAnimationWsProvider(config, callback)

    /**
     * NonCancellable lets both deletes finish even if the caller is cancelled between them, so
     * structures are not cleared while spot rows stay behind.
     */
    override suspend fun clearCache() {
        withContext(NonCancellable) {
            database.structureDao().deleteAll()
            database.spotDao().deleteAll()
        }
    }

    /**
     * The cache key must stay distinct from those used by getDefaultMenu and getHomeMenu, or one
     * menu's stored structure would be served for another.
     */
    override suspend fun getMenu(): Outcome<Structure, ApiResult<AppError>> {
        return getAppStructure("gen8_vod_v4") { cache.getStructure("gen8", "v4", "vod") }
    }

    /**
     * No database caching is done here. A null id in the response makes !! throw
     * NullPointerException, a null item list becomes an empty list, and items the converter
     * rejects are dropped.
     */
    override suspend fun getPagedSpots(
        page: Int,
        size: Int,
    ): Outcome<SpotContents, ApiResult<AppError>> {
        val result = if (!config.seriesAndPackEnabled) {
            cache.getSpotFavoritesV2(page, size)
        } else {
            cache.getSpotFavoritesV3(page, size)
        }
        return when (result) {
            is Outcome.Success -> {
                val data = result.value
                Outcome.Success(
                    SpotContents(
                        id = data.id!!,
                        title = data.title,
                        source = data.source,
                        layout = Gen8Converters.toSpotLayout(data.layout),
                        contents = data.items?.convertToContentList() ?: emptyList()
                    )
                )
            }

            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    /**
     * Same mapping as getPagedSpots, but the page is scoped to spotId.
     */
    override suspend fun getSpotContentsPage(
        spotId: String,
        page: Int,
        size: Int,
    ): Outcome<SpotContents, ApiResult<AppError>> {
        val result = if (!config.seriesAndPackEnabled) {
            cache.getSpotMoreV2(spotId, page, size)
        } else {
            cache.getSpotMoreV3(spotId, page, size)
        }
        return when (result) {
            is Outcome.Success -> {
                val data = result.value
                Outcome.Success(
                    SpotContents(
                        id = data.id!!,
                        title = data.title,
                        source = data.source,
                        layout = Gen8Converters.toSpotLayout(data.layout),
                        contents = data.items?.convertToContentList() ?: emptyList()
                    )
                )
            }

            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    /**
     * Unlike the other paged calls, this tolerates a missing id by falling back to tileId and
     * always leaves layout null.
     */
    override suspend fun getTileContents(
        tileId: String,
        page: Int,
        size: Int,
    ): Outcome<SpotContents, ApiResult<AppError>> {
        val result = if (!config.seriesAndPackEnabled) {
            cache.getTileContentsV2(tileId, page, size)
        } else {
            cache.getTileContentsV3(tileId, page, size)
        }
        return when (result) {
            is Outcome.Success -> {
                val data = result.value
                Outcome.Success(
                    SpotContents(
                        id = data.id ?: tileId,
                        title = data.title,
                        source = data.source,
                        layout = null,
                        contents = data.items?.convertToContentList() ?: emptyList()
                    )
                )
            }

            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    override suspend fun getDefaultMenu(): Outcome<Structure, ApiResult<AppError>> {
        return getAppStructure("gen8_home_v4") { cache.getStructure("gen8", "v4", "home") }
    }

    /**
     * Same V2/V3 choice and mapping as getPagedSpots, using the provider's Lorvetra endpoints.
     */
    override suspend fun getPagedMenus(
        page: Int,
        size: Int,
    ): Outcome<SpotContents, ApiResult<AppError>> {
        val result = if (!config.seriesAndPackEnabled) {
            cache.getSpotLorvetraV2(page, size)
        } else {
            cache.getSpotLorvetraV3(page, size)
        }
        return when (result) {
            is Outcome.Success -> {
                val data = result.value
                Outcome.Success(
                    SpotContents(
                        id = data.id!!,
                        title = data.title,
                        source = data.source,
                        layout = Gen8Converters.toSpotLayout(data.layout),
                        contents = data.items?.convertToContentList() ?: emptyList()
                    )
                )
            }

            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    /**
     * The "cdn_" prefix keeps rows from the CDN and the regular source apart; for example, spot
     * "42" is cached as "cdn_42" when fromCdn is true and as "42" otherwise. The provider still
     * receives the unprefixed spotId.
     */
    override suspend fun getSpotContents(
        spotId: String,
        fromCdn: Boolean
    ): Outcome<SpotContents, ApiResult<AppError>> {

        val cacheId = if (fromCdn) {
            "cdn_$spotId"
        } else {
            spotId
        }

        return getSpotContentsInternal(cacheId, fromCdn, null) {
            if (config.seriesAndPackEnabled) {
                cache.getSpotContentsV3(spotId, null, fromCdn)
            } else {
                cache.getSpotContentsV2(spotId, null, fromCdn)
            }
        }
    }

    /**
     * Same V2/V3 choice and mapping as getPagedSpots, using the purchases endpoints.
     */
    override suspend fun getPagedTiles(
        page: Int,
        size: Int,
    ): Outcome<SpotContents, ApiResult<AppError>> {
        val result = if (!config.seriesAndPackEnabled) {
            cache.getSpotPurchasesV2(page, size)
        } else {
            cache.getSpotPurchasesV3(page, size)
        }
        return when (result) {
            is Outcome.Success -> {
                val data = result.value
                Outcome.Success(
                    SpotContents(
                        id = data.id!!,
                        title = data.title,
                        source = data.source,
                        layout = Gen8Converters.toSpotLayout(data.layout),
                        contents = data.items?.convertToContentList() ?: emptyList()
                    )
                )
            }

            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    override suspend fun getHomeMenu(): Outcome<Structure, ApiResult<AppError>> {
        return getAppStructure("gen8_replay_v4") { cache.getStructure("gen8", "v4", "replay") }
    }

    /**
     * Uses the same "cdn_" key prefix as getSpotContents. It calls the provider directly instead
     * of going through getAppStructure, because the provider call needs menuId and fromCdn.
     */
    override suspend fun getMenuStructure(
        menuId: String,
        fromCdn: Boolean,
    ): Outcome<Structure, ApiResult<AppError>> {
        val cacheId = if (fromCdn) {
            "cdn_$menuId"
        } else {
            menuId
        }
        val structure = findStructureInCache(cacheId)
        return if (structure != null) {
            Outcome.Success(structure)
        } else {
            val dataResult = cache.getMenuStructure(menuId, fromCdn)
            return processCacheControlDataStructureDataResult(cacheId, dataResult)
        }
    }

    /**
     * A non-null channelId is appended after "*", so "cdn_42" with channel "7" becomes "cdn_42*7".
     * A hit returns the stored contents together with their stored expiration and reports no
     * events; a miss goes to the provider and caches under the same key.
     */
    private suspend fun getSpotContentsInternal(
        spotId: String,
        fromCdn: Boolean,
        channelId: String?,
        call: suspend () -> Outcome<CacheControlData<SpotContentsResponseIxreVo>, ApiResult<AppError>>,
    ): Outcome<SpotContents, ApiResult<AppError>> {

        val cacheId = if (channelId == null) {
            spotId
        } else {
            "${spotId}*${channelId}"
        }

        val cacheEntity =
            database.spotDao().findActiveById(cacheId, System.currentTimeMillis())
        return if (cacheEntity != null) {
            val spot = cacheEntity.spotContentsIxreVo
            val spotContents = SpotContents(
                id = spot.id!!,
                title = spot.title,
                source = spot.source,
                layout = Gen8Converters.toSpotLayout(spot.layout),
                contents = spot.items?.convertToContentList() ?: emptyList(),
                expirationDate = cacheEntity.expirationDate
            )
            Outcome.Success(spotContents)
        } else {
            getSpotContentsFromWsInternal(spotId, cacheId, fromCdn, call)
        }
    }

    /**
     * Read-through lookup: the provider call runs only when no unexpired row exists for
     * structureId.
     */
    private suspend fun getAppStructure(
        structureId: String,
        call: suspend () -> Outcome<CacheControlData<StructureIxreVo>, ApiResult<AppError>>,
    ): Outcome<Structure, ApiResult<AppError>> {
        val structure = findStructureInCache(structureId)
        return if (structure != null) {
            Outcome.Success(structure)
        } else {
            val dataResult = call()
            processCacheControlDataStructureDataResult(structureId, dataResult)
        }
    }

    /**
     * The purge runs in a new scope on the IO dispatcher and is not awaited, so it may finish
     * before or after the lookup below. Expired rows are never returned either way, because
     * findActiveById is given the current time. Returns null when no active row exists or when
     * conversion yields null.
     */
    private suspend fun findStructureInCache(structureId: String): Structure? {
        CoroutineScope(Dispatchers.IO).launch {
            database.structureDao().deleteExpired(System.currentTimeMillis())
            database.spotDao().deleteExpired(System.currentTimeMillis())
        }
        val cacheEntity =
            database.structureDao().findActiveById(structureId, System.currentTimeMillis())
        return cacheEntity?.let {
            Gen8Converters.toSection(
                structure = it.structureIxreVo,
                expiration = it.expirationDate
            )
        }
    }

    /**
     * A failure is passed through unchanged. The raw response is stored only when it carries an
     * expiry time, and it is stored before conversion is attempted. A conversion that yields null
     * becomes an "invalid_structure" failure.
     */
    private suspend fun processCacheControlDataStructureDataResult(
        structureId: String,
        dataResult: Outcome<CacheControlData<StructureIxreVo>, ApiResult<AppError>>
    ): Outcome<Structure, ApiResult<AppError>> {
        val cacheControlData = when (dataResult) {
            is Outcome.Success -> {
                dataResult.value
            }

            is Outcome.Failure -> {
                return Outcome.Failure(dataResult.error)
            }
        }

        val structureIxreVo = cacheControlData.data
        val expirationDate = cacheControlData.expiryTimeMillis
        if (expirationDate != null) {
            database.structureDao()
                .insertAll(
                    StructureEntity(
                        structureId,
                        structureIxreVo,
                        expirationDate
                    )
                )
        }
        val structure =
            Gen8Converters.toSection(structureIxreVo, expiration = expirationDate)
        return if (structure != null) {
            Outcome.Success(structure)
        } else {
            Outcome.Failure(ApiResult.AppError(AppError.MessageError("invalid_structure")))
        }
    }

    /**
     * spotId is the unprefixed id used in report events, while spotCacheKey is the database key
     * built by the callers.
     */
    private suspend fun getSpotContentsFromWsInternal(
        spotId: String,
        spotCacheKey: String,
        fromCdn: Boolean,
        call: suspend () -> Outcome<CacheControlData<SpotContentsResponseIxreVo>, ApiResult<AppError>>,
    ): Outcome<SpotContents, ApiResult<AppError>> {

        // On failure, the early return skips both storage and reporting.
        val s = when (val dataResult = call()) {
            is Outcome.Success -> {
                dataResult.value
            }

            is Outcome.Failure -> {
                return Outcome.Failure(dataResult.error)
            }
        }

        val spot = s.data
        val expirationDate = s.expiryTimeMillis
        val itemsIxreVo = spot.items
        // Data cached for a size of zero is useless
        if (expirationDate != null && !itemsIxreVo.isNullOrEmpty()) {
            database.spotDao()
                .insertAll(
                    SpotContentsEntity(
                        spotCacheKey,
                        spot,
                        expirationDate
                    )
                )
        }


        // The prefix becomes part of the event type, giving "data_<prefix>_spot_content_v2".
        val provider = cache.selectPrefix(fromCdn)

        val contents = itemsIxreVo?.mapNotNull {
            Gen8Converters.toContent(it)
        } ?: emptyList()
        // There are two report cases. A present but empty item list reports "empty_list". A null
        // list, or one whose items the converter all rejected, reports "empty_converted_list".
        // Non-empty converted contents report nothing.
        if (itemsIxreVo != null && itemsIxreVo.isEmpty()) {
            callback.reportObserver.onEvent(
                Event.builder().setType("data_${provider}_spot_content_v2")
                    .setKey("empty_list")
                    .setValue(spotId)
                    .build()
            )
        } else if (contents.isEmpty()) {
            callback.reportObserver.onEvent(
                Event.builder().setType("data_${provider}_spot_content_v2")
                    .setKey("empty_converted_list")
                    .setValue(spotId)
                    .build()
            )
        }

        // expirationDate may be null here, which means the result was not stored.
        return Outcome.Success(
            SpotContents(
                id = spot.id!!,
                title = spot.title,
                source = spot.source,
                layout = Gen8Converters.toSpotLayout(spot.layout),
                contents = contents,
                expirationDate = expirationDate
            )
        )
    }

    /**
     * Items the converter maps to null are dropped, so the result can be shorter than the source
     * list.
     */
    private fun List<ContentIxreVo>.convertToContentList(): List<Content> {
        return mapNotNull { Gen8Converters.toContent(it) }
    }

}
