/*
 * Shows a two-tab screen (replay and VOD) where a TabRow and a HorizontalPager share one pager
 * state. Tapping a tab animates the pager, and swiping updates the selected tab. Each page takes
 * the UI state of its own view model and logs a screen view when it enters composition. Item
 * clicks go to the caller's callbacks, and retry goes to the matching view model.
 */
package nornenia

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Divider
import androidx.compose.material3.TabRow
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import app.glide.StringResources
import app.activityhelper.AnalyticsTracker
import app.model2.RailLayout
import ui.common.topBar
import animation.AnimationView
import tabs.TabItem
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.rememberPagerState
import com.google.accompanist.pager.HorizontalPager
import kotlinx.coroutines.launch

@OptIn(ExperimentalPagerApi::class)
@Composable
fun NorneNiaScreen(
    currentTabIndex: Int,
    windowSizeClass: WindowSizeClass,
    onOnfyContentClick: (channel: Channel, program: Program?) -> Unit,
    onContentClick: (contentItem: Content) -> Unit,
    onShowMoreClick: (title: String, indexId: Action, railLayout: RailLayout) -> Unit
) {
    // Both view models are obtained on every composition, whichever page is shown, so both states
    // below are collected even while their page is off-screen.
    val replayViewModel: ReplayViewModel = viewModel(factory = ReplayViewModel.Factory)
    val vodViewModel: VodViewModel = viewModel(factory = VodViewModel.Factory)
    val context = LocalContext.current

    val replayUiState by replayViewModel.state.collectAsState()
    val vodUiState by vodViewModel.state.collectAsState()

    // currentTabIndex only seeds the initial page; the remembered pager state keeps its own page
    // afterwards, so later changes to the argument do not move the pager.
    val pagerState = rememberPagerState(currentTabIndex)
    // animateScrollToPage suspends while tab onClick handlers do not, so each click launches it in
    // this composition-bound scope.
    val coroutineScope = rememberCoroutineScope()
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        topBar(
            stringResource(id = StringResources.replay_vod_title), modifier =
            Modifier
                .statusBarsPadding()
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Divider()
            // The empty divider lambda drops the TabRow's built-in divider; the Divider above
            // draws the separating line instead.
            TabRow(selectedTabIndex = pagerState.currentPage, divider = {}) {
                // Tab indices must match pager pages: 0 is replay, 1 is VOD.
                TabItem(
                    title = stringResource(id = StringResources.replay_tab),
                    selected = pagerState.currentPage == 0,
                    onClick = { coroutineScope.launch { pagerState.animateScrollToPage(0) } }
                )
                TabItem(
                    title = stringResource(id = StringResources.vod_tab),
                    selected = pagerState.currentPage == 1,
                    onClick = { coroutineScope.launch { pagerState.animateScrollToPage(1) } }
                )
            }
            // count = 2 matches the two tabs; any page other than 0 takes the VOD branches through
            // else.
            HorizontalPager(count = 2, state = pagerState) { page ->
                LaunchedEffect(page) {
                    // The effect is keyed on page, so it runs when a page enters composition
                    // rather than on every recomposition.
                    val name = when (page) {
                        0 -> StringResources.aa_screen_replay
                        else -> StringResources.aa_screen_vod
                    }
                    AnalyticsTracker.logInfo(context.getString(name), null)
                }
                // Show-more clicks with a null action are dropped, because onShowMoreClick needs a
                // non-null Action; the trailing lambda retries the view model of this page.
                AnimationView(
                    windowSizeClass,
                    if (page == 0) replayUiState else vodUiState,
                    onOnfyContentClick,
                    onContentClick,
                    { title, action, layout -> action?.let { onShowMoreClick(title, it, layout) } }
                ) { if (page == 0) replayViewModel.retry() else vodViewModel.retry() }
            }
        }
    }
}
