/*
 * Loads one store category's contents page by page for the Paging library, keyed by zero-based
 * page number. Each load asks the store repository for `pageSize` items of the requested page. A
 * full page yields a next key, and page zero has no previous key. A refresh restarts from the page
 * nearest the anchor position.
 */
package app.store.category

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.model.Outcome
import app.repository2.StoreRepository
import com.dalrera.android.tv.gen8.model.Content
import org.slf4j.LoggerFactory

class StoreCategoryContentsPagingSource(
    private val categoryId: String,
    private val pageSize: Int,
    private val gen8storeDataService: StoreRepository
) : PagingSource<Int, Content>() {

    companion object {
        private val LOG = LoggerFactory.getLogger(StoreCategoryContentsPagingSource::class.java)
        private const val PAGE_INDEX_DEFAULT = 0
    }

    /**
     * Example: if the anchor falls in a page whose prevKey is 2, the refresh loads page 3; page
     * zero has a null prevKey, so its nextKey minus one gives 0.
     */
    override fun getRefreshKey(state: PagingState<Int, Content>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, Content> {

        val pageNumber = params.key ?: PAGE_INDEX_DEFAULT

        val contentListOutcome = gen8storeDataService.getStoreContents(
            categoryId = categoryId,
            page = pageNumber,
            size = pageSize
        )

        return when (contentListOutcome) {
            is Outcome.Success -> {
                val list = contentListOutcome.value
                // Returning fewer items than `pageSize` ends paging; an exact multiple of
                // `pageSize` costs one extra request that returns a short or empty page.
                LoadResult.Page(
                    data = list,
                    prevKey = if (pageNumber == PAGE_INDEX_DEFAULT) null else pageNumber - 1,
                    nextKey = if (list.size >= pageSize) pageNumber + 1 else null
                )
            }
            is Outcome.Failure -> {
                // Discards the failure's details, so the Paging error carries an exception with an
                // empty message.
                LoadResult.Error(Exception(""))
            }
        }
    }
}
