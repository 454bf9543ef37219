/*
 * Sits in front of a ContentRepository and keeps its successful answers in three separate
 * in-memory caches: content details, episode pages and similar contents. Each entry is valid for
 * five minutes after it was stored. Each get method checks its cache first and returns a hit as
 * Success. On a miss it calls the repository and stores the value only when the result is a
 * Success, so errors are passed back and retried on the next call. clearCaches empties all three
 * caches together, and the ready flag is kept alongside them without being read by the lookups.
 */
package app.settings

import android.text.format.DateUtils
import androidx.annotation.UiThread
import app.model.ApiResult
import app.model.Outcome
import app.model.Outcome.Success
import app.model2.AppError
import app.model2.EpgSource
import app.model2.GroupType
import app.model2.PagedResults
import app.model2.SortMode
import app.model2.SortOrder
import app.repository2.ContentRepository
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails
import java.util.concurrent.atomic.AtomicBoolean
import org.slf4j.LoggerFactory

/**
 * Provides content information, cached for a limited time
 * @param gen8ContentDataService The data service to use to fetch the content information
 */
class Gen8CacheProvider(private val gen8ContentDataService: ContentRepository) {

    /**
     * Starts false; an AtomicBoolean, so a value set on one thread is seen by reads on another.
     */
    private val ready = AtomicBoolean(false)

    /**
     * Created on first use, which can be the first clearCaches call, and keyed by content id.
     */
    private val contentDetailsCache: TimedCache<ContentDetails> by lazy {
        TimedCache()
    }

    /**
     * Keyed by the buildCacheKey string, so each page, page size and sort combination of one
     * content is its own entry.
     */
    private val episodesCache: TimedCache<PagedResults<ContentDetails>> by lazy {
        TimedCache()
    }

    private val similarContentCache: TimedCache<List<Content>> by lazy {
        TimedCache()
    }

    /**
     * The parts are joined with "|", and unset sort values become "default". For example,
     * id "42", page 1, size 20 and no sort give "42|1|20|default|default".
     */
    private fun buildCacheKey(contentId: String, page: Int, pageSize: Int, sorting: SortOrder?, sortBy: SortMode?): String {
        val sortingCacheKey = sorting?.value ?: "default"
        val sortByCacheKey = sortBy?.value ?: "default"
        return "$contentId|$page|$pageSize|$sortingCacheKey|$sortByCacheKey"
    }

    /** Returns the content details (from cache or from backend) */
    suspend fun getContentDetailsFromCacheOrDataService(contentId: String, universe: GroupType): Outcome<ContentDetails, ApiResult<out AppError>> {
        // get from cache
        val details = contentDetailsCache.get(contentId)
        // An entry past its five-minute end counts as a miss here and leads to a fresh repository
        // call.
        if (details != null) {
            return Success(details)
        }
        // get from api
        val data = gen8ContentDataService.getContentDetails(contentId, universe)
        if (data is Success) {
            // Stored under the id inside the returned details rather than the requested contentId,
            // so a later lookup hits only when the two are equal.
            contentDetailsCache.put(contentId = data.value.id, data = data.value)
        }
        return data
    }

    /** Returns the content episodes details (from cache or from backend) */
    suspend fun getContentEpisodesFromCacheOrDataService(contentId: String, page: Int, pageSize: Int, sorting: SortOrder?, sortBy: SortMode?): Outcome<PagedResults<ContentDetails>, ApiResult<out AppError>> {
        // get from cache
        episodesCache.get(buildCacheKey(contentId, page, pageSize, sorting, sortBy))?.let {
            return Success(it)
        }
        // get from api, unset sort parameters keep the service defaults
        val data = when {
            sorting == null && sortBy == null -> gen8ContentDataService.getContentEpisodes(contentId, page, pageSize)
            // sortBy cannot be null in this branch, because the first branch already took the case
            // where both are null; the same holds for sorting in the next branch.
            sorting == null -> gen8ContentDataService.getContentEpisodes(contentId, page, pageSize, sortBy = sortBy!!)
            sortBy == null -> gen8ContentDataService.getContentEpisodes(contentId, page, pageSize, sorting = sorting)
            else -> gen8ContentDataService.getContentEpisodes(contentId, page, pageSize, sorting, sortBy)
        }
        if (data is Success) {
            // The key is rebuilt from the same arguments as the lookup, so the next identical
            // request within five minutes is a hit.
            episodesCache.put(contentId = buildCacheKey(contentId, page, pageSize, sorting, sortBy), data = data.value)
        }
        return data
    }

    /** Returns the similar contents (from cache or from backend) */
    suspend fun getContentSimilarFromCacheOrDataService(contentId: String, storeId: String, similarContext: EpgSource): Outcome<List<Content>, ApiResult<out AppError>> {
        // get from cache
        val similarCacheKey = "${contentId.length}:${storeId.length}:$contentId$storeId$similarContext"
        // Length prefixes keep different id splits apart: contentId "ab" with storeId "c" gives
        // "2:1:abc", while "a" with "bc" gives "1:2:abc", each followed by the text of
        // similarContext.
        similarContentCache.get(similarCacheKey)?.let {
            return Success(it)
        }
        // get from api
        val data = gen8ContentDataService.getSimilarContents(contentId, storeId, similarContext)
        if (data is Success) {
            similarContentCache.put(contentId = similarCacheKey, data = data.value)
        }
        return data
    }

    @UiThread
    fun isReady(): Boolean = ready.get()

    fun clearCaches() {
        contentDetailsCache.clear()
        episodesCache.clear()
        similarContentCache.clear()
    }

    @UiThread
    fun setReady(ready: Boolean) {
        this.ready.set(ready)
    }

    /**
     * A HashMap with a fixed lifetime per entry; get does not remove expired entries, which stay
     * until put overwrites them or clear runs.
     */
    private class TimedCache<T : Any>() {
        private val cache = HashMap<String, CacheEntry<T>>()

        fun clear() {
            cache.clear()
        }

        fun get(contentId: String): T? {
            return cache[contentId]?.let {
                // The comparison is strict, so at exactly validityEndDate the entry already counts
                // as expired.
                if (System.currentTimeMillis() < it.validityEndDate) {
                    return it.data
                } else null
            }
        }

        fun put(contentId: String, data: T) {
            // Each put restarts the lifetime at now plus 5 × 60 × 1000 = 300000 ms and replaces
            // any earlier entry for that key.
            val validUntil = System.currentTimeMillis() + CACHE_TIME
            cache[contentId] = CacheEntry(validityEndDate = validUntil, data = data)
        }

        companion object {
            /** Cache time in ms */
            private const val CACHE_TIME = 5 * 60L * DateUtils.SECOND_IN_MILLIS
        }

    }

    /**
     * Pairs a value with the wall-clock millisecond time from which TimedCache.get stops returning
     * it.
     */
    private data class CacheEntry<T : Any>(
        val validityEndDate: Long,
        val data: T
    )

    companion object {
        private val logger = LoggerFactory.getLogger(Gen8CacheProvider::class.java)
    }

}
