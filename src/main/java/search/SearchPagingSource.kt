/*
 * Supplies search results page by page to the Paging library, keyed by a zero-based page index.
 * load asks the repository for one page of the fixed query and turns the outcome into a page or an
 * error, while getRefreshKey picks the page to reload around the position the user was viewing.
 */
package search

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dalrera.android.tv.gen8.model.Content
import app.model.Outcome
import app.repository2.SearchRepository
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SearchPagingSource(
    private val query: String,
    private val gen8SearchDataService: SearchRepository,
    private val pageSize: Int
    ) : PagingSource<Int, Content>() {

    /**
     * Uses the page nearest the anchor: a page with prevKey 2 gives 3, and a first page with
     * nextKey 1 gives 0; with no anchor the result is null.
     */
    override fun getRefreshKey(state: PagingState<Int, Content>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Content> {
        // A null key marks the initial load at page 0, which gets no previous key; a page shorter
        // than pageSize ends paging, so 9 items of 15 stop while 15 request page + 1.
        val page = params.key ?: 0

        // load the requested page of search results
        return when (val outcome = gen8SearchDataService.getPagedResults(query, page, pageSize)) {
            is Outcome.Success -> LoadResult.Page(outcome.value.results, if (page == 0) null else page - 1, if (outcome.value.results.size < pageSize) null else page + 1)
            is Outcome.Failure -> LoadResult.Error(Exception("", outcome.error.exception))
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(SearchPagingSource::class.java)
    }
}
