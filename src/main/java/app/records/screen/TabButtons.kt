/*
 * Draws two pager tabs, each shown as selected when pagerState.currentPage matches its page.
 * Clicking a tab animates the pager to page 0 or 1 from a coroutine launched in scope.
 */
package app.records.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.glide.StringResources
import components.GuideScreen
import kotlinx.coroutines.CoroutineScope
import com.google.accompanist.pager.PagerState

internal class TabButtons(
    private val pagerState: PagerState,
    private val scope: CoroutineScope
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Tab i shows as selected when pagerState.currentPage is i, so 0 here and 1 below.
        GuideScreen.Tab(
            text = stringResource(StringResources.firstTabTitle),
            selected = pagerState.currentPage == 0,
            onClick = ScrollToTopAction(scope, pagerState)
        )
        // Each recomposition builds a fresh click action for each tab, capturing the same scope
        // and pagerState.
        GuideScreen.Tab(
            text = stringResource(StringResources.secondTabTitle),
            selected = pagerState.currentPage == 1,
            onClick = ScrollToSecondAction(scope, pagerState)
        )
    }
}
