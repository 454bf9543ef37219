package app.records.screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.google.accompanist.pager.PagerState as f_2

internal class ScrollToTopAction(
    private val scope: CoroutineScope,
    private val pagerState: f_2
) : () -> Unit {
    /**
     * Launches pagerState.animateScrollToPage(0) in scope, so the click returns without waiting.
     */
    override fun invoke() { scope.launch { pagerState.animateScrollToPage(0) } }
}
