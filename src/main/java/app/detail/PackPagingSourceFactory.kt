/*
 * Creates paging sources over one pack's items. Each call returns a new PackPagingSource that gets
 * the pack id, the constant 10 and the view model's content and transaction services.
 */
package app.detail

import androidx.paging.PagingSource
import app.episode.ui.EpisodePagedData
import app.episode.ui.PackPagingSource

internal class PackPagingSourceFactory(
    private val packId: String,
    private val viewModel: ContentDetailViewModel
) : () -> PagingSource<Int, EpisodePagedData> {
    override fun invoke(): PagingSource<Int, EpisodePagedData> {
        return PackPagingSource(
            packId,
            10,
            viewModel.contentDataService,
            viewModel.transactionDataService
        )
    }
}
