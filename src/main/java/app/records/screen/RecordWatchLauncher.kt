package app.records.screen

import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.google.accompanist.pager.PagerState

// Leaves edit mode and drops the selection whenever the current page changes.
fun RecordWatchLauncher(
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    viewModel: RecordsViewModel
) {
    // snapshotFlow also emits the starting page, so this reset runs once at launch too.
    coroutineScope.launch {
        snapshotFlow { pagerState.currentPage }
            .collect { _ ->
                viewModel.setEditing(false)
                viewModel.clearSelection()
            }
    }
}
