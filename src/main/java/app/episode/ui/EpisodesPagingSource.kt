/*
 * Loads one page of a season's episodes through the cache provider, then fetches content options
 * for the whole page in one batch. Keys are zero-based page numbers, and the list ends once a page
 * comes back short. The sort order depends on the program context, and a failed offer lookup still
 * yields the episodes, only without options.
 */
package app.episode.ui

import androidx.paging.PagingSource
import androidx.paging.PagingState

import app.extension.ReplayCheck
import app.model.Outcome
import app.model2.ProgramType
import app.model2.SortMode
import app.model2.SortOrder
import app.repository2.SubscriptionRepository
import app.settings.Gen8CacheProvider

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EpisodesPagingSource(
    private val gen8Context: ProgramType?,
    private val seasonId: String,
    private val pageSize: Int,
    private val gen8CacheProvider: Gen8CacheProvider,
    private val gen8TransactionDataService: SubscriptionRepository
) : PagingSource<Int, EpisodePagedData>() {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(EpisodesPagingSource::class.java)
    }

    /**
     * Recovers the anchor page's own key from a neighbour: prevKey 2 gives 3; on page 0 prevKey is
     * null, so nextKey 1 gives 0.
     */
    override fun getRefreshKey(state: PagingState<Int, EpisodePagedData>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            anchorPage?.prevKey?.plus(1) ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, EpisodePagedData> {
        val page = params.key ?: 0

        // A replay or unknown context lists newest broadcasts first; otherwise episodes run in
        // ascending sequence.
        val result = if (ReplayCheck.isReplayOrNull(gen8Context)) {
            gen8CacheProvider.getContentEpisodesFromCacheOrDataService(seasonId, page, pageSize, SortOrder.DESC, SortMode.DIFFUSION_DATE)
        } else {
            gen8CacheProvider.getContentEpisodesFromCacheOrDataService(seasonId, page, pageSize, SortOrder.ASC, SortMode.SEQUENCE)
        }
        return when (result) {
            is Outcome.Success -> {
                val list = result.value.results

                // One offer request covers every id on the page, using the first episode's group;
                // an empty page, or a first episode with no group, yields no data.
                val transactionData = list.firstOrNull()?.group?.let { groupType ->
                    val transactionDataResult = gen8TransactionDataService.getOffers(list.map { it.id }, groupType)
                    when (transactionDataResult) {
                        is Outcome.Success -> {
                            // Matched by product id equal to episode id; an episode with no match
                            // gets null.
                            list.map { content ->
                                EpisodePagedData(content, transactionDataResult.value.find { it.productId == content.id }?.gen8ContentOptions)
                            }
                        }
                        is Outcome.Failure -> {
                            list.map { content ->
                                EpisodePagedData(content, null)
                            }
                        }
                    }
                } ?: emptyList()

                LoadResult.Page(
                    data = transactionData,
                    prevKey = if (page == 0) null else page - 1,
                    nextKey = if (list.size < pageSize) null else page + 1
                )
            }

            is Outcome.Failure -> {
                LoadResult.Error(Exception(""))
            }
        }
    }
}
