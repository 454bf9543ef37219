/*
 * Supplies Paging 3 pages of menu contents, each paired with its provider offer options when they
 * exist. load fetches one page from the menu repository, then asks the subscription repository for
 * offers on all that page's ids in one call and matches them by id. If the menu call fails, the
 * whole load returns an error; if the offer call fails, each content is paired with null options.
 */
package lorvetra

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dalrera.android.tv.gen8.model.Content
import app.model2.AppError
import app.model2.GroupType
import app.model2.SpotContents
import app.content.options.Gen8ContentOptions
import app.content.options.ProductContentOptions
import org.slf4j.LoggerFactory
import app.repository2.MenuRepository
import app.repository2.SubscriptionRepository
import app.model.ApiResult
import app.model.Outcome

/**
 * Data source de chargement de la page courante.
 */
class LorvetraPagingSource(
    private val gen8AnimationDataService: MenuRepository,
    private val gen8TransactionDataService: SubscriptionRepository,
    private val pageSize: Int
) : PagingSource<Int, Pair<Content, Gen8ContentOptions?>>() {

    companion object {
        private val LOG = LoggerFactory.getLogger(LorvetraPagingSource::class.java)
    }

    private suspend fun fetchAnimationPage(page: Int, size: Int): Outcome<SpotContents, ApiResult<AppError>>
            = gen8AnimationDataService.getPagedMenus(page, size)

    /**
     * An empty id list returns at once without calling the repository; a failed offer request
     * gives an empty list, so no content gets options.
     */
    private suspend fun getPagedContentsOptions(contentIds: List<String>): List<ProductContentOptions> {
        if (contentIds.isEmpty()) return emptyList()
        return when (val result = gen8TransactionDataService.getOffers(contentIds, GroupType.PROVIDER)) {
            is Outcome.Success -> result.value
            is Outcome.Failure -> emptyList()
        }
    }

    /**
     * Reloads around the anchor's page: with prevKey 2 the key is 3; on the first page (prevKey
     * null, nextKey 1) it is 0.
     */
    override fun getRefreshKey(state: PagingState<Int, Pair<Content, Gen8ContentOptions?>>): Int? {
        return state.anchorPosition?.let {
            state.closestPageToPosition(it)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(it)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Pair<Content, Gen8ContentOptions?>> {
        // A null key means the first load, which starts at page 0.
        val currentPage = params.key ?: 0
        val provider = when (val rx = fetchAnimationPage(page = currentPage, size = pageSize)) {
            is Outcome.Success -> rx.value
            is Outcome.Failure -> return LoadResult.Error(Exception(""))
        }.contents

        // Associe à chaque contenu ses options, quand elles existent
        val contentOptions = getPagedContentsOptions(contentIds = provider.map { it.id })
        // If several offers share a productId, the first one wins.
        val mergeList = provider.map { provid ->
            val ro = contentOptions.firstOrNull { provid.id == it.productId }?.gen8ContentOptions

            Pair(provid, ro)
        }

        val prevKey = if (currentPage == 0) null else currentPage - 1
        // A short page ends the list: with pageSize 10, a page of 7 items gives no next key, while
        // exactly 10 items asks for one more page, which may come back empty.
        val nextKey = if (provider.size < pageSize) null else currentPage + 1
        return LoadResult.Page(
            data = mergeList,
            prevKey = prevKey,
            nextKey = nextKey
        )
    }
}
