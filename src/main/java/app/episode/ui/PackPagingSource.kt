/*
 * Loads a pack's episodes by zero-based page index and pairs each one with its purchase options.
 * Each load fetches one content page, then requests offers for all of its item ids using the first
 * item's group. A failed offer lookup still returns the items with null options, while a failed
 * content fetch becomes an error result.
 */
package app.episode.ui

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.model.Outcome
import app.repository2.ContentRepository
import app.repository2.SubscriptionRepository
import org.slf4j.LoggerFactory

internal class PackPagingSource(
	private val packId: String,
	private val pageSize: Int,
	private val gen8ContentDataService: ContentRepository,
	private val gen8TransactionDataService: SubscriptionRepository
) : PagingSource<Int, EpisodePagedData>() {

	override fun getRefreshKey(state: PagingState<Int, EpisodePagedData>): Int? {
		// Recovers the anchor page's own index from a neighbouring key. For example, prevKey 2
		// gives 3, and on page 0 prevKey is null, so nextKey 1 gives 0.
		return state.anchorPosition?.let { anchorPosition ->
			state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
				?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
		}
	}

	override suspend fun load(params: LoadParams<Int>): LoadResult<Int, EpisodePagedData> {
		val page = params.key ?: 0
		return when (val packContentResult = gen8ContentDataService.getPackContents(packId, page, pageSize)) {
			is Outcome.Success -> {
				val contentsResult = packContentResult.value.results
				val firstContent = contentsResult.firstOrNull()
				val packLogicId = firstContent?.group
				val content = if (firstContent == null || packLogicId == null) {
					listOf()
				} else {
					val optionsResult = gen8TransactionDataService.getOffers(contentsResult.map { it.id }, packLogicId)
					when (optionsResult) {
						is Outcome.Success -> {
							contentsResult.map { content ->
								val options = optionsResult.value.firstOrNull { options -> options.productId == content.id }
								EpisodePagedData(content, options?.gen8ContentOptions)
							}
						}

						is Outcome.Failure -> {
							contentsResult.map { content -> EpisodePagedData(content, null) }
						}
					}
				}
				// A page shorter than pageSize ends paging, so with pageSize 20 a full page of 20
				// results still offers page + 1.
				LoadResult.Page(
					data = content,
					prevKey = when (page) {
						0 -> null
						else -> page - 1
					},
					nextKey = if (contentsResult.size < pageSize) null else page + 1
				)
			}

			is Outcome.Failure -> LoadResult.Error(Exception(""))
		}
	}

	companion object {
		private val logger = LoggerFactory.getLogger(PackPagingSource::class.java)
	}
}
