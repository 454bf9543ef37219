/*
 * Builds episode paging sources for one season, passing each one the view model's cache provider
 * and transaction data service.
 */
package app.detail

import androidx.paging.PagingSource
import app.episode.ui.EpisodePagedData
import app.episode.ui.EpisodesPagingSource
import app.model2.ProgramType

internal class ContentPagingSourceFactory(
    private val gen8Context: ProgramType?,
    private val seasonId: String,
    private val viewModel: ContentDetailViewModel
) : () -> PagingSource<Int, EpisodePagedData> {
    /**
     * Returns a new source on each call, since Paging drops an invalidated source and asks the
     * factory for a fresh one.
     */
    override fun invoke(): PagingSource<Int, EpisodePagedData> {
        return EpisodesPagingSource(
            gen8Context,
            seasonId,
            10,
            viewModel.cacheProvider,
            viewModel.transactionDataService
        )
    }
}
