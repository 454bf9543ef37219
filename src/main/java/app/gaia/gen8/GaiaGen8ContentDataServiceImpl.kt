/*
 * Keeps a local Room copy of the user's favorites and continue-watching progress in sync with a
 * remote content service, and passes catalogue requests (details, seasons, packs, episodes,
 * similar items) to that service, converting its results into app models. Each local list is
 * rebuilt by a throttled sync that holds its own mutex, wipes the table and reinserts the remote
 * list in one transaction. The observe methods return LiveData read from those tables, so they
 * update after a sync completes. Methods that add or delete favorites start a background favorites
 * sync once the remote call succeeds, and refreshContent clears both tables and sync times so the
 * next sync always hits the network.
 */
package app.gaia.gen8

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.room.withTransaction
import app.content.gaia.RemoteContentSource
import app.data.entity.ContinueWatchingEntity
import app.data.entity.FavoriteEntity
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.ContinueWatching
import app.model2.EpgSource
import app.model2.GroupType
import app.model2.PagedResults
import app.model2.SortMode
import app.model2.SortOrder
import app.repository2.ContentRepository
import app.repository2.SessionRepository
import app.gen8.convert.Gen8Converters
import channel.dto.ContentRequest
import com.dalrera.android.tv.gen8.database.Gen8Database
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails
import app.model.catalog.ContentDetailIxreVo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * Implements ContentRepository by combining the shared Gen8Database with a RemoteContentSource
 * built from the same config and session callback.
 */
internal class GaiaGen8ContentDataServiceImpl(
    context: Context,
    private val config: GaiaGen8DataServiceConfig,
    callback: SessionRepository
) : ContentRepository {

    /***********************************************************************************************
     * Fields
     */

    private val database = Gen8Database.getInstance(context)
    /**
     * Every network call in this class goes through this source, and config.seriesAndPackEnabled
     * picks which API version the sync methods use.
     */
    private val remoteSource = RemoteContentSource(config, callback)

    /**
     * A value of 0 means never synced or reset by refreshContent, which forces the next sync.
     * Otherwise it holds the wall-clock millis of the last successful sync.
     */
    private var continueWatchingSyncTime = 0L
    private var favoritesSyncTime = 0L

    /**
     * Each mutex guards its sync time and the rewrite of its table, so overlapping syncs of the
     * same list run one after another.
     */
    private val continueWatchingMutex = Mutex()
    private val favoritesMutex = Mutex()

    /***********************************************************************************************
     * ContentRepository
     */

    override suspend fun isAvailable(): Outcome<Boolean, Nothing> = updateFavorites()

    /**
     * Returns Success(true) when the table is fresh or was just rebuilt, and Success(false) when
     * the remote fetch failed. The error itself is never surfaced.
     */
    suspend fun updateFavorites(): Outcome<Boolean, Nothing> {
        favoritesMutex.withLock {
            // Throttle example: a sync at t=5000 followed by a call at t=5800 gives 800, which is
            // not above 1000, so the call returns Success(true) without a network request.
            val needSync = favoritesSyncTime == 0L || System.currentTimeMillis() - favoritesSyncTime > 1000L
            if (needSync) {
                val outcome = if (config.seriesAndPackEnabled) {
                    remoteSource.getFavoriteIdsV2()
                } else {
                    remoteSource.getFavoriteIdsV1()
                }
                when (outcome) {
                    is Outcome.Success -> {
                        // Clearing and reinserting inside one transaction commits the new list as
                        // a whole. A null remote list leaves the table empty.
                        database.withTransaction {
                            database.favoriteDao().deleteAll()
                            outcome.value.orEmpty().forEach { favorite ->
                                database.favoriteDao().insert(
                                    FavoriteEntity(
                                        0, favorite.productId, favorite.plurimediaId, favorite.universe
                                    )
                                )
                            }
                        }
                        // The timestamp is set only after a successful write. On failure it stays
                        // unchanged, so the next call retries.
                        favoritesSyncTime = System.currentTimeMillis()
                        return Outcome.Success(true)
                    }
                    is Outcome.Failure -> return Outcome.Success(false)
                }
            } else {
                return Outcome.Success(true)
            }
        }
    }

    /**
     * Emits true while a matching favorite row exists and false otherwise. With a groupId, a row
     * matching either id counts. Without one, the universe decides whether contentId is matched as
     * a product id (PROVIDER) or as a plurimedia id.
     */
    override fun observeContent(contentId: String, groupId: String?, universe: GroupType): LiveData<Boolean> {
        val favorite = if (groupId != null) {
            database.favoriteDao().observeByProductOrPlurimedia(contentId, groupId)
        }
        else {
            null
        }
        val ld = favorite
            ?: if (universe == GroupType.PROVIDER) {
                database.favoriteDao().observeByProductId(contentId)
            }
            else {
                database.favoriteDao().observeByPlurimediaId(contentId)
            }
        return ld.map(::convertFavoriteEntity)
    }

    override suspend fun getFavoriteContents(
        content: List<ContentRequest>
    ): Outcome<Unit, ApiResult<AppError>> {
        // Deletes the given favorites remotely. On success the local refresh is launched on an IO
        // scope and not awaited, so the caller returns before the favorites table changes.
        return remoteSource.deleteFavorites(content).also {
            if (it is Outcome.Success) {
                CoroutineScope(Dispatchers.IO).launch {
                    updateFavorites()
                }
            }
        }
    }

    /***********************************************************************************************
     * Plurimedia
     ********************************************************/

    override fun observePlurimedia(contentId: String?, plurimediaId: String?): LiveData<ContinueWatching?> {
        // Picks the narrowest query the given ids allow. When both ids are null, it returns a
        // MutableLiveData that never receives a value.
        val ld = when {
            contentId != null && plurimediaId != null -> database.continueWatchingDao().observeByProductOrPlurimedia(contentId, plurimediaId)
            contentId != null -> database.continueWatchingDao().observeByProductId(contentId)
            plurimediaId != null -> database.continueWatchingDao().observeByPlurimediaId(plurimediaId)
            else -> return MutableLiveData()
        }
        return ld.map(::convertContinueWatchingEntity)
    }

    /**
     * Syncs the continue-watching table with the same 1-second throttle and
     * Success(true)/Success(false) results as updateFavorites. NonCancellable lets a started fetch
     * and rewrite finish even if the caller is cancelled.
     */
    override suspend fun hasRecordings(): Outcome<Boolean, Nothing> = withContext(NonCancellable) {
        continueWatchingMutex.withLock {
            val needSync = continueWatchingSyncTime == 0L || System.currentTimeMillis() - continueWatchingSyncTime > 1000L
            if (needSync) {
                val outcome = if (config.seriesAndPackEnabled) {
                    remoteSource.getContinueWatchingsV3()
                } else {
                    remoteSource.getContinueWatchingsV2()
                }
                when (outcome) {
                    is Outcome.Success -> {
                        database.withTransaction {
                            database.continueWatchingDao().deleteAll()
                            outcome.value.orEmpty().forEach { recording ->
                                database.continueWatchingDao().insert(
                                    ContinueWatchingEntity(
                                        0, recording.id, recording.plurimediaId,
                                        recording.duration, recording.watchingOffset,
                                        recording.language, recording.subtitlesLanguage
                                    )
                                )
                            }
                        }
                        // Set only on success, so a failed fetch is retried on the next call.
                        continueWatchingSyncTime = System.currentTimeMillis()
                        Outcome.Success(true)
                    }
                    is Outcome.Failure -> Outcome.Success(false)
                }
            } else {
                Outcome.Success(true)
            }
        }
    }

    /**
     * One-shot read that uses the same id precedence as observePlurimedia. It returns null when no
     * id is given or no row matches.
     */
    override suspend fun getPlurimediaInfo(contentId: String?, plurimediaId: String?): ContinueWatching? {
        val entity = when {
            contentId != null && plurimediaId != null -> database.continueWatchingDao().findByProductOrPlurimedia(contentId, plurimediaId)
            contentId != null -> database.continueWatchingDao().findByProductId(contentId)
            plurimediaId != null -> database.continueWatchingDao().findByPlurimediaId(plurimediaId)
            else -> null
        }
        return convertContinueWatchingEntity(entity)
    }

    /***********************************************************************************************
     * Content Details
     */

    override suspend fun getContentDetails(
        contentId: String,
        universe: GroupType
    ): Outcome<ContentDetails, ApiResult<AppError>> {
        // A successful response that the converter cannot map is reported as a not-found
        // MessageError rather than a success.
        return when (val result = remoteSource.getContentDetail(contentId, universe)) {
            is Outcome.Success -> Gen8Converters.toContentDetails(result.value)?.let {
                Outcome.Success(it)
            }
                ?: Outcome.Failure(ApiResult.AppError(AppError.MessageError("getContentDetails($contentId) not found")))
            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    override suspend fun getContentSeasons(
        contentId: String,
        page: Int,
        size: Int
    ): Outcome<PagedResults<ContentDetails>, ApiResult<AppError>> {
        // Items that fail conversion are dropped, but page, size and count come from the server
        // unchanged, so count can exceed the items actually delivered.
        return when (val result = remoteSource.getContentPacks(contentId, page, size)) {
            is Outcome.Success -> Outcome.Success(
                PagedResults(
                    result.value.page, result.value.size, result.value.count,
                    result.value.content.mapNotNull {
                        Gen8Converters.toContentDetails(it)
                    }
                )
            )
            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    override suspend fun getPackContents(
        packId: String,
        page: Int,
        size: Int
    ): Outcome<PagedResults<ContentDetails>, ApiResult<AppError>> {
        return when (val result = remoteSource.getPackMovies(packId, page, size)) {
            is Outcome.Success -> Outcome.Success(
                PagedResults(
                    result.value.page, result.value.size, result.value.count,
                    result.value.content.mapNotNull {
                        Gen8Converters.toContentDetails(it)
                    }
                )
            )
            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    override suspend fun getContentEpisodes(
        contentId: String,
        page: Int,
        size: Int,
        sorting: SortOrder,
        sortBy: SortMode
    ): Outcome<PagedResults<ContentDetails>, ApiResult<AppError>> {
        return when (val result = remoteSource.getContentEpisodes(contentId, page, size, sorting, sortBy)) {
            is Outcome.Success -> Outcome.Success(
                PagedResults(
                    result.value.page, result.value.size, result.value.count,
                    result.value.content.mapNotNull {
                        Gen8Converters.toContentDetails(it)
                    }
                )
            )
            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    override suspend fun getContentDetailsByGroup(
        contentId: String,
        groupId: String?,
        universe: GroupType
    ): Outcome<Unit, ApiResult<AppError>> {
        // Removes a favorite remotely: an AGGREGATE item is keyed by groupId, falling back to
        // contentId, and any other universe uses contentId as PROVIDER. On success a background
        // favorites sync follows.
        return (if (universe == GroupType.AGGREGATE) {
            remoteSource.deleteFavorite(groupId ?: contentId, GroupType.AGGREGATE)
        } else {
            remoteSource.deleteFavorite(contentId, GroupType.PROVIDER)
        }).also {
            if (it is Outcome.Success) {
                CoroutineScope(Dispatchers.IO).launch {
                    updateFavorites()
                }
            }
        }
    }

    override suspend fun getContentTrailers(
        contentId: String,
        groupId: String?,
        universe: GroupType
    ): Outcome<Unit, ApiResult<AppError>> {
        // Adds a favorite, choosing the key and universe the same way as the removal above, then
        // triggers a background favorites sync on success.
        return (if (universe == GroupType.AGGREGATE) {
            remoteSource.addFavorite(groupId ?: contentId, GroupType.AGGREGATE)
        } else {
            remoteSource.addFavorite(contentId, GroupType.PROVIDER)
        }).also {
            if (it is Outcome.Success) {
                CoroutineScope(Dispatchers.IO).launch {
                    updateFavorites()
                }
            }
        }
    }

    override suspend fun getSimilarContents(
        contentId: String,
        storeId: String,
        similarContext: EpgSource
    ): Outcome<List<Content>, ApiResult<AppError>> {
        // A null remote list becomes an empty success, and items the converter rejects are
        // skipped.
        return when (val result = remoteSource.getContentSimilar(contentId, storeId, similarContext)) {
            is Outcome.Success -> Outcome.Success(
                result.value.orEmpty().mapNotNull {
                    Gen8Converters.toContent(it)
                }
            )
            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    override suspend fun getNextEpisode(
        episodeId: String,
        seasonId: String,
        seriesId: String,
        sorting: SortOrder,
        sortBy: SortMode,
        overrideSortByEpisodeNumber: Boolean
    ): Outcome<ContentDetails, ApiResult<AppError>> {
        var nextEpisode: ContentDetailIxreVo? = null

        // First, we need to get all episodes of the current season to know the next one
        val episodes = mutableListOf<ContentDetailIxreVo>()
        var pageNumber = 0
        val pageSize = 30
        var loadedContents = 0
        var totalContents = 0
        // Loads every episode of the season in pages of 30. For a count of 65, pages 0, 1 and 2
        // run with loadedContents at 30, 60 and 90, and the loop stops once 90 ≥ 65. A failed page
        // adds nothing, and if no page ever succeeds, totalContents stays 0 and the loop ends
        // after the first page.
        do {
            loadedContents += pageSize
            val result = remoteSource.getContentEpisodes(seasonId, pageNumber, pageSize, sorting, sortBy)
            pageNumber++
            if (result is Outcome.Success) {
                episodes.addAll(result.value.content)
                totalContents = result.value.count
            }
            // looping until no more episodes to load
        } while (loadedContents == 0 || loadedContents < totalContents)

        if (overrideSortByEpisodeNumber) {
            // Episodes are sorted again only when all of them have an episode number
            val episodeWithoutNumber = episodes.firstOrNull { it.episodeNumber == null || it.episodeNumber == 0 }
            // Example: numbers [3,1,2] are re-sorted to [1,2,3], but if any episode has a null or
            // 0 number, the server order is kept.
            if (episodes.firstOrNull()?.episodeNumber != null && episodeWithoutNumber == null) {
                episodes.sortBy { it.episodeNumber }
            }
        }

        // Second, find the next episode or season to toggle (if necessary)
        val currentEpisode = episodes.firstOrNull { it.id == episodeId }
        // When episodeId is not in the loaded list, nextEpisode stays null and the method returns
        // a not-found failure.
        if (currentEpisode != null) {
            val currentIndex = episodes.indexOf(currentEpisode)
            // A current episode that is not last yields the following list entry. A last episode
            // triggers a lookup of the next season instead.
            if (currentIndex != episodes.size - 1) {
                if (currentIndex in 0 until episodes.size - 1) {
                    nextEpisode = episodes[currentIndex + 1]
                }
            } else if (seriesId != null) {
                // Current index is last episode
                val nextSeason = getNextSeasonId(seasonId, seriesId)
                if (nextSeason != null) {
                    // Only the first episode of the next season is requested (page 0, size 1),
                    // using the same sort order and mode as the current season.
                    val result = remoteSource.getContentEpisodes(nextSeason, 0, 1, sorting, sortBy)
                    if (result is Outcome.Success && result.value.content.isNotEmpty()) {
                        nextEpisode = result.value.content[0]
                    }
                }
            }
        }
        return nextEpisode
            ?.let { episode -> Gen8Converters.toContentDetails(episode) }
            ?.let { contentDetails -> Outcome.Success(contentDetails) }
            ?: Outcome.Failure(ApiResult.AppError(AppError.MessageError("getNextEpisode($episodeId) not found")))
    }

    /***********************************************************************************************
     * Refresh
     */

    override suspend fun refreshContent() {
        // Both locks are taken, continue-watching first, so no sync can interleave with the reset.
        // NonCancellable lets the reset finish even if the caller is cancelled.
        withContext(NonCancellable) {
            continueWatchingMutex.withLock {
                favoritesMutex.withLock {
                    // Zeroing the sync times makes the next updateFavorites or hasRecordings call
                    // fetch from the network regardless of the throttle.
                    continueWatchingSyncTime = 0L
                    favoritesSyncTime = 0L
                    database.continueWatchingDao().deleteAll()
                    database.favoriteDao().deleteAll()
                }
            }
        }
    }

    /***********************************************************************************************
     * Tools
     */

    private fun convertFavoriteEntity(favoriteEntity: FavoriteEntity?): Boolean {
        // Turns the presence of a favorite row into a Boolean for the observe methods.
        return favoriteEntity != null
    }

    /**
     * Fetches the series details and orders its seasons by sequence. It returns null on failure,
     * when the series has no seasons, when the current season is missing, or when the current
     * season is last.
     */
    private suspend fun getNextSeasonId(currentSeasonId: String?, seriesId: String): String? {
        var nextSeasonId: String? = null
        val result = remoteSource.getContentDetail(seriesId, GroupType.PROVIDER)
        if (result is Outcome.Success) {
            result.value.seasons?.sortedBy { it.sequence }?.let {
                val currentSeasonIndex = it.indexOfFirst { it.id == currentSeasonId }
                // Example: for seasons ordered by sequence [1,2,3] with the current season at
                // index 1, the id at index 2 is returned. An index of -1 (not found) or 2 (last)
                // leaves the result null.
                if (currentSeasonIndex in 0 until it.size - 1) {
                    nextSeasonId = it[currentSeasonIndex + 1].id
                }
            }
        }
        return nextSeasonId
    }

    private fun convertContinueWatchingEntity(continueWatchingEntity: ContinueWatchingEntity?): ContinueWatching? {
        // Passes null through, so a missing row becomes a null ContinueWatching.
        return continueWatchingEntity?.let { Gen8Converters.toStoreSummary(it) }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(GaiaGen8ContentDataServiceImpl::class.java)
    }

}
