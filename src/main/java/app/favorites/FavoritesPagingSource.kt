/*
 * Loads favorites one zero-based page at a time: it fetches a page of spots from MenuRepository,
 * then requests offers for that page's PROVIDER ids and AGGREGATE ids concurrently from
 * SubscriptionRepository. Each spot is paired with the gen8ContentOptions of a matching offer,
 * with provider offers checked first, or with null. A failed spot fetch fails the whole page,
 * while a failed offer fetch only leaves options null. Keys are page indexes, and a page shorter
 * than pageSize stops forward paging.
 */
package app.favorites

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dalrera.android.tv.gen8.model.Content
import app.model.ApiResult
import app.model.Outcome
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import app.repository2.MenuRepository
import app.repository2.SubscriptionRepository
import app.model2.AppError
import app.model2.GroupType
import app.model2.SpotContents
import app.content.options.Gen8ContentOptions
import app.content.options.ProductContentOptions
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class FavoritesPagingSource(
    private val gen8AnimationDataService: MenuRepository,
    private val gen8TransactionDataService: SubscriptionRepository,
    private val pageSize: Int,
) : PagingSource<Int, Pair<Content, Gen8ContentOptions?>>() {

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(FavoritesPagingSource::class.java)
    }

    private suspend fun fetchAnimationPage(
        page: Int,
        size: Int,
    ): Outcome<SpotContents, ApiResult<AppError>> {
        return gen8AnimationDataService.getPagedSpots(page, size)
    }

    /**
     * Makes no repository call for an empty id list and turns a failed offer request into an empty
     * list, so the page still loads with null options.
     */
    private suspend fun getPagedContentsOptions(
        contentIds: List<String>,
        universe: GroupType,
    ): List<ProductContentOptions> {
        if (contentIds.isEmpty()) return emptyList()

        return when (val result = gen8TransactionDataService.getOffers(contentIds, universe)) {
            is Outcome.Failure -> emptyList()
            is Outcome.Success -> result.value
        }
    }

    /**
     * Rebuilds the key of the page nearest the anchor from its neighbours: prevKey 2 gives 3, and
     * on page 0 (prevKey null) nextKey 1 gives 0. With no anchor it returns null, and load then
     * starts from page 0.
     */
    override fun getRefreshKey(state: PagingState<Int, Pair<Content, Gen8ContentOptions?>>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Pair<Content, Gen8ContentOptions?>> {
        // The initial load has no key, so it requests the first page.
        val page = params.key ?: 0

        return when (val animationData: Outcome<SpotContents, ApiResult<AppError>> =
            fetchAnimationPage(page, pageSize)) {
            is Outcome.Failure -> {
                // Any spot fetch failure becomes an error result rather than an empty page.
                LoadResult.Error(Exception(""))
            }

            is Outcome.Success -> coroutineScope {
                val contentList = animationData.value.contents

                val contentOptionsDeferred: Deferred<List<ProductContentOptions>> =
                    async(Dispatchers.Default) {
                        // get all the content which is provider content and create list of it's ids
                        val providerContentIds = contentList.filter {
                            it.universe == GroupType.PROVIDER
                        }.map { content ->
                            content.id
                        }
                        getPagedContentsOptions(providerContentIds, GroupType.PROVIDER)
                    }
                val contentOptionsEvergentDeferred: Deferred<List<ProductContentOptions>> =
                    async(Dispatchers.Default) {
                        // get all the content which is aggregate content and create list of it's ids
                        val aggregateContentIds = contentList.filter {
                            it.universe == GroupType.AGGREGATE
                        }.map { content ->
                            content.id
                        }
                        getPagedContentsOptions(aggregateContentIds, GroupType.AGGREGATE)
                    }
                // Both requests are already running, so awaiting them one after the other does not
                // serialize them.
                val contentOptionsResult = contentOptionsDeferred.await()
                val contentOptionsEvergentResult = contentOptionsEvergentDeferred.await()

                // Pair each content with its matching options, provider options first
                val contents = contentList.map { content ->
                    val matchedOption = contentOptionsResult.find { content.id == it.productId }
                        ?: contentOptionsEvergentResult.find { content.id == it.productId }
                    // Content whose ids were never requested, such as other universes, and content
                    // with no matching offer get null options.
                    Pair(content, matchedOption?.gen8ContentOptions)
                }

                val prevKey = if (page == 0) null else page - 1
                // With pageSize 20, a 20-item page yields page + 1 and a 12-item page ends paging;
                // a full final page costs one more load that returns fewer items.
                val nextKey = if (contentList.size < pageSize) null else page + 1

                LoadResult.Page(
                    data = contents,
                    prevKey = prevKey,
                    nextKey = nextKey
                )
            }
        }
    }
}
