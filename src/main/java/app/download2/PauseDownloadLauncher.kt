/*
 * When invoked, launches a coroutine on the given scope that animates the pager to page index 1.
 */
package app.download2

import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scrolls the pager to the second page.
 */
private class PauseDownloadLauncher(
    private val scope: CoroutineScope,
    private val pagerState: PagerState
) : Function0<Unit> {
    override fun invoke() {
        // The scroll is a suspending call, so it needs this coroutine.
        scope.launch {
            pagerState.animateScrollToPage(1)
        }
    }
}
