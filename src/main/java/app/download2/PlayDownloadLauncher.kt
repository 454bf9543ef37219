/*
 * When invoked, launches a coroutine on the given scope that animates the pager to page index 0.
 */
package app.download2

import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scrolls the pager to the first page.
 */
private class PlayDownloadLauncher(
    private val scope: CoroutineScope,
    private val pagerState: PagerState
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            pagerState.animateScrollToPage(0)
        }
    }
}
