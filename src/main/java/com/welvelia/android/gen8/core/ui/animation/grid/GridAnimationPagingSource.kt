/*
 * Supplies Content to Paging one numbered page at a time for the grid described by type, starting
 * at page 0. Each load calls the repository's loadGridPage with the page number and pageSize and
 * turns a failure into an error result. On success it may first update a Spot's layout, then
 * returns the page with keys for its neighbouring pages.
 */
package com.welvelia.android.gen8.core.ui.animation.grid

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.extension.loadGridPage
import app.model.Outcome
import app.repository2.MenuRepository
import com.dalrera.android.tv.gen8.model.Content
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class GridAnimationPagingSource(
    private val type: GridAnimationPagingDataType,
    private val gen8AnimationDataService: MenuRepository,
    private val pageSize: Int
) : PagingSource<Int, Content>() {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(GridAnimationPagingSource::class.java)
    }

    override fun getRefreshKey(state: PagingState<Int, Content>): Int? {
        // Derive the page key around the anchor from its neighbouring page keys
        return state.anchorPosition?.let {
            // Example: an anchor page with prevKey 2 gives 3; on page 0 prevKey is null, so
            // nextKey 1 minus 1 gives 0.
            state.closestPageToPosition(it)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(it)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Content> {
        // The first load has no key, so paging starts at page 0.
        val pageNumber = params.key ?: 0

        val result = gen8AnimationDataService.loadGridPage(type, pageNumber, pageSize)

        return when (result) {
            is Outcome.Failure -> {
                LoadResult.Error(Exception(""))
            }
            is Outcome.Success -> {
                // The Spot passed to the constructor is changed in place, so anyone holding the
                // same instance sees the new layout.
                if (type is GridAnimationPagingDataType.Spot) {
                    type.layout = result.value.layout
                }
                // Example: with pageSize 20, page 3 returning 12 items gives prevKey 2 and nextKey
                // null. A full page of 20 gives nextKey 4, so a last page of exactly pageSize
                // items costs one more load, and paging ends when that load comes back short.
                LoadResult.Page(
                    data = result.value.contents,
                    prevKey = if (pageNumber == 0) null else pageNumber - 1,
                    nextKey = if (result.value.contents.size < pageSize) null else pageNumber + 1
                )
            }
        }
    }
}
