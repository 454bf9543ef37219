package app.download2

import androidx.compose.runtime.snapshotFlow
import com.google.accompanist.pager.PagerState

/**
 * Whenever the current page changes, resets the busy flag and clears the pending downloads.
 */
private suspend fun DownloadVisibilityCoroutine(
    pagerState: PagerState,
    viewModel: DownloadViewModel
) {
    // snapshotFlow emits the current page once on first collection and then only when it changes,
    // so the reset also runs at start. collect suspends until the caller's scope is cancelled.
    snapshotFlow { pagerState.currentPage }.collect {
        viewModel.busy = false
        viewModel.clearPendingDownloads()
    }
}
