/*
 * Declares the content data operations used by the app: two LiveData streams that callers observe,
 * and suspend calls that return an Outcome pairing a success value with either an
 * ApiResult<AppError> failure or Nothing? where no typed failure exists. Paged calls take a page
 * and size and yield PagedResults of ContentDetails. Several calls succeed with Unit, so they
 * report only completion or failure.
 */
package app.repository2

import androidx.lifecycle.LiveData
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.ContinueWatching
import app.model2.EpgSource
import app.model2.GroupType
import app.model2.PagedResults
import app.model2.SortMode
import app.model2.SortOrder
import channel.dto.ContentRequest
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails

interface ContentRepository {
    /**
     * Observes one content item, keyed by content id, optional group id and universe, as a stream
     * of Boolean values.
     */
    fun observeContent(contentId: String, groupId: String?, universe: GroupType): LiveData<Boolean>
    fun observePlurimedia(contentId: String?, plurimediaId: String?): LiveData<ContinueWatching?>
    suspend fun isAvailable() : Outcome<Boolean, Nothing?>
    /**
     * Defaults request ascending sequence order with the episode-number override on; the
     * ContentDetails result is nullable, so success may carry no next episode.
     */
    suspend fun getNextEpisode(episodeId: String, seasonId: String, seriesId: String, sorting: SortOrder = SortOrder.ASC, sortBy: SortMode = SortMode.SEQUENCE, overrideSortByEpisodeNumber: Boolean = true): Outcome<ContentDetails?, ApiResult<AppError>>
    suspend fun getPackContents(packId: String, page: Int, size: Int): Outcome<PagedResults<ContentDetails>, ApiResult<AppError>>
    suspend fun getContentSeasons(contentId: String, page: Int, size: Int): Outcome<PagedResults<ContentDetails>, ApiResult<AppError>>
    /**
     * Episodes default to ascending order in DEFAULT sort mode, unlike getNextEpisode, which
     * defaults to SEQUENCE.
     */
    suspend fun getContentEpisodes(contentId: String, page: Int, size: Int, sorting: SortOrder = SortOrder.ASC, sortBy: SortMode = SortMode.DEFAULT): Outcome<PagedResults<ContentDetails>, ApiResult<AppError>>
    /**
     * One-shot form of observePlurimedia without an Outcome wrapper, so the only non-value result
     * the signature allows is null.
     */
    suspend fun getPlurimediaInfo(contentId: String?, plurimediaId: String?): ContinueWatching?
    suspend fun getSimilarContents(contentId: String, storeId: String, similarContext: EpgSource): Outcome<List<Content>, ApiResult<AppError>>
    /**
     * Success carries Unit, so callers learn only whether the call completed.
     */
    suspend fun getContentTrailers(contentId: String, groupId: String?, universe: GroupType): Outcome<Unit, ApiResult<AppError>>
    suspend fun getContentDetails(contentId: String, universe: GroupType): Outcome<ContentDetails, ApiResult<AppError>>
    suspend fun getContentDetailsByGroup(contentId: String, groupId: String?, universe: GroupType): Outcome<Unit, ApiResult<AppError>>
    suspend fun getFavoriteContents(content: List<ContentRequest>): Outcome<Unit, ApiResult<AppError>>
    suspend fun hasRecordings(): Outcome<Boolean, Nothing?>
    suspend fun refreshContent()
}
