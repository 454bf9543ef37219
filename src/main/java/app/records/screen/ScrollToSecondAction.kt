package app.records.screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.google.accompanist.pager.PagerState

internal class ScrollToSecondAction(
    private val scope: CoroutineScope,
    private val pagerState: PagerState
) : () -> Unit {
    /**
     * Launches pagerState.animateScrollToPage(1) in scope, so the click returns without waiting.
     */
    override fun invoke() { scope.launch { pagerState.animateScrollToPage(1) } }
}
