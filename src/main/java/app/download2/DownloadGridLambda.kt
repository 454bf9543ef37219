/*
 * Builds one grid cell per download item and routes each cell's events. Menu actions go to onPlay
 * or to the view model, and check toggles add or remove the item through the view model. The
 * isDialogVisible state is shared with the caller, so a delete opens the dialog by setting that
 * state to true instead of showing a dialog here.
 */
package app.download2

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import app.deeplink2.DownloadAction
import app.download.DownloadItem

/**
 * Fills the download grid; each cell dispatches its download actions to the view model.
 */
private class DownloadGridLambda(
    private val itemList: List<DownloadItem>,
    private val viewModel: DownloadViewModel,
    private val onPlay: (DownloadItem) -> Unit,
    private val isDialogVisible: MutableState<Boolean>
) : Function1<LazyGridScope, Unit> {
    override fun invoke(grid: LazyGridScope) {
        // Each key is the index plus the media id, or an empty string when the id is missing.
        // Index 2 with id "abc" gives "2-abc", and a missing id gives "2-", so the index keeps the
        // keys distinct.
        grid.items(
            count = itemList.size,
            key = { index ->
                "$index-${itemList[index].mediaStream?.mediaContent?.id ?: ""}"
            },
            itemContent = { index ->
                val item = itemList[index]
                DownloadView(
                    item = item,
                    store = viewModel.getStore(item),
                    onSelected = { action ->
                        when (action) {
                            DownloadAction.PLAY -> onPlay(item)
                            DownloadAction.PAUSE -> viewModel.stopDownload(item)
                            DownloadAction.RESUME -> viewModel.resumeDownload(item)
                            // Delete first adds the item through addDownload and then sets the
                            // dialog state; any other action falls through to the empty branch.
                            DownloadAction.DELETE -> {
                                viewModel.addDownload(item)
                                setDialogVisibleState(isDialogVisible, true)
                            }
                            else -> {}
                        }
                    },
                    enabled = viewModel.busy,
                    isSelected = viewModel.containsDownload(item),
                    onCheckToggle = { isChecked ->
                        if (isChecked) {
                            viewModel.addDownload(item)
                        } else {
                            viewModel.removeDownload(item)
                        }
                    }
                )
            }
        )
    }
}
