/*
 * Shows the user's downloads in two pager pages. The view model's download list is split into
 * finished items (DOWNLOADED or CORRUPTED) and all other items, and a tab row switches between the
 * pages. Busy mode turns on selection: the tab row gives way to a delete bar, the cards show
 * checkboxes, and the checked items collect as pending downloads in the view model. A confirmation
 * dialog deletes those pending downloads or discards them. The top-bar actions are rebuilt by
 * buildActionItems on each resume and whenever busy mode or the shown list changes, and navigation
 * helpers register and open the route "downloads_" plus a caller-given suffix.
 */
package app.download2

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.activityhelper.AnalyticsTracker
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrera.android.tv.gen8.model.Store
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import ui.common.emptyView
import ui.common.ScreenInfoView
import ui.common.topBarWithNavigation
import ui.common.deleteView
import core.R
import app.dialog.reset.BaseDialog
import app.download.DownloadItem
import app.download.DownloadStatus
import kotlinx.coroutines.launch
import app.model2.RailLayout
import app.deeplink2.ScreenAction
import model.DownloadClickAction
import app.deeplink2.TopBarState
import org.slf4j.LoggerFactory
import app.download.ui.DownloadStatusHelper
import theme.Dimens
import ui.theme.Gen8ThemeValues
import theme.NeutralGray
import app.extension.getNbItemsPerRow
import app.extension.getPosterUrl
import app.extension.getDownloadStatusText
import utils.getLogoUrl
import app.extension.navigateIfNotCurrent
import components.Gen8Card
import components.GuideScreen.Tab
import components.Gen8Checkbox

private val log = LoggerFactory.getLogger("DownloadScreen")

/**
 * Hosts the whole downloads screen. Every selection, busy-mode and pending-deletion state lives in
 * DownloadViewModel, and this composable keeps only the dialog flag and the pager position. Back
 * handling, the top bar, the card clicks and the dialog buttons all go through the view model, so
 * they stay consistent with each other. onActionsBuilt receives the same action list that is
 * written into the view model's items.
 */
@Composable
fun DownloadScreen(
    windowSizeClass: WindowSizeClass,
    screenType: TopBarState,
    onDownloadClick: (DownloadItem) -> Unit,
    onDownloadSettingsClick: () -> Unit,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    onActionsBuilt: (List<ScreenAction>) -> Unit = {},
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so pending
    // selections and busy mode survive recomposition.
    val downloadViewModel: DownloadViewModel = viewModel(factory = DownloadViewModel.factory)

    val context = LocalContext.current

    // Keyed on Unit, so the analytics event fires once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackEvent(context.getString(R.string.event_view_more_downloads))
    }

    Column(modifier = Modifier.fillMaxHeight()) {
        // The top-bar back arrow first leaves busy mode and only calls screenType.onBackClick when
        // the screen is not busy. So one press ends a selection and a second press leaves the
        // screen.
        if (screenType is TopBarState.WithTopAppBar) {
            topBarWithNavigation(
                stringResource(R.string.downloads_title),
                {
                    if (downloadViewModel.isBusy()) {
                        downloadViewModel.setBusy(false)
                    } else {
                        screenType.onBackClick()
                    }
                },
                Modifier.statusBarsPadding(),
                downloadViewModel.items,
            )
        }

        Box(modifier = Modifier.fillMaxHeight()) {
            val message = downloadViewModel.getMessage()
            val downloadList = downloadViewModel.downloads
            // A CORRUPTED item counts as finished, so it appears on the first page next to
            // completed downloads. The filter runs again only when the state it reads changes.
            val finishedDownloadList by remember {
                derivedStateOf {
                    downloadList.filter {
                        it.downloadStatus == DownloadStatus.DOWNLOADED || it.downloadStatus == DownloadStatus.CORRUPTED
                    }
                }
            }
            // This is the exact complement of the finished filter, so every download appears on
            // exactly one of the two pages.
            val unfinishedDownloadList by remember {
                derivedStateOf {
                    downloadList.filter {
                        !(it.downloadStatus == DownloadStatus.DOWNLOADED || it.downloadStatus == DownloadStatus.CORRUPTED)
                    }
                }
            }

            // Controls the delete confirmation dialog. It is set both by the delete bar and by a
            // card's single delete action.
            var dialogVisible by remember { mutableStateOf(false) }
            val pagerState = rememberPagerState(initialPage = 0)
            val coroutineScope = rememberCoroutineScope()

            // Follows the pager page. It is used only to decide whether a delete or cancel action
            // is offered. For example, on page 1 with nothing in progress the list is empty, so
            // buildActionItems gets false and adds no action.
            val displayedDownloads by remember {
                derivedStateOf {
                    if (pagerState.currentPage == 0) finishedDownloadList else unfinishedDownloadList
                }
            }

            // Restores the page index stored in the view model once, when the screen is first
            // composed.
            LaunchedEffect(Unit) {
                coroutineScope.launch {
                    pagerState.scrollToPage(downloadViewModel.getCurrentPage())
                }
            }

            // Rebuilds the top-bar actions on every ON_RESUME, because a returning screen may hold
            // stale actions. The observer is removed in onDispose, so it cannot outlive this
            // composition. A new lifecycleOwner replaces it.
            DisposableEffect(lifecycleOwner) {
                val lifecycleObserver = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_RESUME) {
                        buildActionItems(
                            downloadViewModel,
                            displayedDownloads.isNotEmpty(),
                            onActionsBuilt,
                        )
                    }
                }
                lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                }
            }

            // Runs again whenever busy mode flips or the list for the current page changes, and
            // switching tabs changes that list. The Delete/Cancel action therefore always matches
            // the current state.
            LaunchedEffect(downloadViewModel.isBusy(), displayedDownloads) {
                buildActionItems(
                    downloadViewModel,
                    displayedDownloads.isNotEmpty(),
                    onActionsBuilt,
                )
            }

            // Registered only while busy, so the system back gesture ends selection mode instead
            // of popping the screen. When the screen is not busy, back goes to the normal
            // navigation handling.
            if (downloadViewModel.isBusy()) {
                BackHandler(
                    enabled = true,
                    onBack = {
                        downloadViewModel.setBusy(false)
                    },
                )
            }

            // When there are no downloads at all, one empty view replaces both the tabs and the
            // pager.
            if (downloadList.isEmpty()) {
                NoDownloadView(R.string.downloads_empty)
            } else {
                // Keyed on windowSizeClass, so the grid column count is worked out again only when
                // the window size class changes.
                val columnCount by remember(windowSizeClass) {
                    derivedStateOf {
                        RailLayout.RAIL_2_3.getNbItemsPerRow(windowSizeClass)
                    }
                }
                Column {
                    // The delete bar replaces the tabs only when the screen is busy and the
                    // current page has items. When the screen is busy on an empty page, the tabs
                    // stay, so the user can still switch pages.
                    if (downloadViewModel.isBusy() &&
                        (pagerState.currentPage == 0 && finishedDownloadList.isNotEmpty() ||
                            pagerState.currentPage == 1 && unfinishedDownloadList.isNotEmpty())
                    ) {
                        // The first callback selects every item on the current page by replacing
                        // the pending set with that page's list. The second opens the confirmation
                        // dialog.
                        deleteView(
                            downloadViewModel.hasPendingDownloads(),
                            {
                                if (pagerState.currentPage == 0) {
                                    downloadViewModel.replacePendingDownloads(finishedDownloadList)
                                } else {
                                    downloadViewModel.replacePendingDownloads(unfinishedDownloadList)
                                }
                            },
                            {
                                dialogVisible = true
                            },
                        )
                    } else {
                        TabRow(
                            modifier = Modifier.padding(top = 8.dp),
                            selectedTabIndex = pagerState.currentPage,
                            divider = {},
                        ) {
                            // scrollToPage jumps without animation. The displayed list and the
                            // actions then follow through pagerState.currentPage.
                            Tab(
                                text = stringResource(R.string.downloads_tab_downloaded),
                                selected = pagerState.currentPage == 0,
                                onClick = {
                                    coroutineScope.launch {
                                        pagerState.scrollToPage(0)
                                    }
                                },
                            )
                            Tab(
                                text = stringResource(R.string.downloads_tab_in_progress),
                                selected = pagerState.currentPage == 1,
                                onClick = {
                                    coroutineScope.launch {
                                        pagerState.scrollToPage(1)
                                    }
                                },
                            )
                        }
                    }

                    // There are exactly two pages: index 0 holds finished downloads and index 1
                    // holds everything else. The local downloadList inside the page hides the full
                    // list declared above.
                    HorizontalPager(
                        count = 2,
                        state = pagerState,
                    ) { index ->
                        val downloadList = if (index == 0) {
                            finishedDownloadList
                        } else {
                            unfinishedDownloadList
                        }

                        if (downloadList.isEmpty()) {
                            val text = if (index == 0) {
                                R.string.downloads_empty_downloaded
                            } else {
                                R.string.downloads_empty_in_progress
                            }
                            NoDownloadView(text)
                        } else {
                            val dimens = Gen8ThemeValues.dimens

                            // The bottom padding keeps the last row clear of the bottom bar. The
                            // PaddingValues pair sets horizontal padding to the compact width
                            // breakpoint and vertical padding to the button height.
                            LazyVerticalGrid(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .padding(bottom = Dimens.bottomBarHeight),
                                columns = GridCells.Fixed(columnCount),
                                verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
                                horizontalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
                                contentPadding =
                                    PaddingValues(
                                        dimens.compactWidthBreakpoint,
                                        dimens.buttonHeight,
                                    ),
                            ) {
                                // In busy mode a tap on the card toggles its selection. When the
                                // screen is not busy, DELETE marks just this item as pending and
                                // opens the dialog, and any other action is passed to
                                // onDownloadClick. The checkbox adds the item to the pending set
                                // or removes it.
                                items(downloadList) { download ->
                                    DownloadView(
                                        download,
                                        null,
                                        onDownloadClick = { action ->
                                            if (downloadViewModel.isBusy()) {
                                                downloadViewModel.togglePendingDownload(download)
                                            } else if (action == DownloadClickAction.DELETE) {
                                                downloadViewModel.addDownload(download)
                                                dialogVisible = true
                                            } else {
                                                onDownloadClick(download)
                                            }
                                        },
                                        downloadViewModel.isBusy(),
                                        downloadViewModel.containsDownload(download),
                                        onDeleteSelected = { selected ->
                                            if (selected) {
                                                downloadViewModel.addDownload(download)
                                            } else {
                                                downloadViewModel.removeDownload(download)
                                            }
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Drawn last in the Box, so it sits over the bottom of the content. Tapping it opens
            // the download settings.
            ScreenInfoView(
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                message,
                true,
            ) {
                onDownloadSettingsClick()
            }

            // The message uses the singular string only when exactly one download is pending.
            // Dismiss and Cancel keep the pending set while the screen is busy, so the user can go
            // on selecting. Outside busy mode they clear the set, which drops the single item
            // added by a card's delete action. OK deletes every pending download.
            if (dialogVisible) {
                val title = stringResource(R.string.delete_dialog_title)

                val message = stringResource(
                    if (downloadViewModel.getPendingCount() == 1) {
                        R.string.downloads_delete_message_one
                    } else {
                        R.string.downloads_delete_message_many
                    },
                )

                BaseDialog(
                    title,
                    message,
                    onDismiss = {
                        dialogVisible = false

                        if (!downloadViewModel.isBusy()) {
                            downloadViewModel.clearPendingDownloads()
                        }
                    },
                    stringResource(android.R.string.ok),
                    onPrimaryButtonClick = {
                        dialogVisible = false
                        downloadViewModel.deletePendingDownloads()
                    },
                    stringResource(R.string.cancel),
                    onSecondaryButtonClick = {
                        dialogVisible = false

                        if (!downloadViewModel.isBusy()) {
                            downloadViewModel.clearPendingDownloads()
                        }
                    },
                )
            }
        }
    }
}

/**
 * Draws one download card: a cropped poster with a 0.67 width-to-height ratio, a gradient header
 * row, the title, and a status line. A tap anywhere on the card reports OPEN. The header shows a
 * selection checkbox when showSelection is true and a delete button otherwise.
 */
@Composable
fun DownloadView(
    download: DownloadItem,
    store: Store?,
    onDownloadClick: (DownloadClickAction) -> Unit,
    showSelection: Boolean,
    selected: Boolean,
    onDeleteSelected: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    Gen8Card {
        Column(
            modifier =
                Modifier
                    .clickable {
                        onDownloadClick(DownloadClickAction.OPEN)
                    },
        ) {
            Box {
                val imageUrl = download.getPosterUrl(context)
                AsyncImage(
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .aspectRatio(0.67f),
                    model = ImageRequest.Builder(context).data(imageUrl).build(),
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(45.dp)
                        .align(Alignment.TopCenter)
                        .background(Brush.verticalGradient(listOf(Color.Black, Color.Transparent))),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Without a store no logo is drawn. DownloadScreen always passes null here.
                    val logoUrl = store?.let { getLogoUrl(it, context) }
                    if (logoUrl != null) {
                        AsyncImage(
                            contentDescription = store.name,
                            contentScale = ContentScale.Inside,
                            modifier =
                                Modifier
                                    .padding(start = Dimens.paddingMedium)
                                    .fillMaxHeight(),
                            model =
                                ImageRequest.Builder(context)
                                    .data(logoUrl)
                                    .build(),
                        )
                    }

                    // weight(1f) gives this Box the rest of the header width, so the checkbox or
                    // button sits at the right edge even when there is no logo.
                    Box(modifier =
                    Modifier
                        .weight(1f)
                        .align(Alignment.CenterVertically)) {
                        if (showSelection) {
                            Gen8Checkbox(
                                checked = selected,
                                onCheckedChange = { checked ->
                                    onDeleteSelected(checked)
                                },
                                modifier = Modifier.align(Alignment.CenterEnd),
                                color = NeutralGray,
                            )
                        } else {
                            // Reports DELETE, which DownloadScreen handles as a delete request for
                            // this single item.
                            IconButton(modifier = Modifier.align(Alignment.CenterEnd), onClick = {
                                onDownloadClick(DownloadClickAction.DELETE)
                            }) {
                            }
                        }
                    }
                }
            }

            // A corrupted item shows a fixed label instead of its title. Otherwise a missing media
            // stream or content falls back to an empty title.
            val title = if (download.downloadStatus == DownloadStatus.CORRUPTED) {
                stringResource(R.string.download_corrupted)
            } else {
                download.mediaStream?.mediaContent?.title ?: ""
            }

            Text(
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier.padding(Dimens.paddingMedium),
                style = MaterialTheme.typography.bodyMedium,
                text = title,
            )

            Row(
                modifier = Modifier
                    .padding(bottom = Dimens.paddingMedium)
                    .padding(horizontal = Dimens.paddingMedium)
                    .height(20.dp),
            ) {
                Text(
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier
                        .fillMaxHeight()
                        .align(Alignment.CenterVertically)
                        .weight(1f),
                    style =
                        MaterialTheme.typography.bodySmall.copy(
                            color = MaterialTheme.colorScheme.tertiary,
                            fontWeight = FontWeight.Bold,
                        ),
                    text = download.getDownloadStatusText(context),
                )

                // Completed downloads get no status icon. For other states the helper's -1 result
                // means there is no icon to show, and then nothing is drawn.
                if (download.downloadStatus != DownloadStatus.DOWNLOADED) {
                    Box(modifier =
                    Modifier
                        .padding(start = Dimens.paddingMedium)
                        .size(20.dp)
                        .align(Alignment.CenterVertically)) {
                        val res =
                            DownloadStatusHelper.getStatusLabelRes(
                                download.downloadStatus,
                            )
                        if (res != -1) {
                            Icon(painter = painterResource(id = res), contentDescription = null)
                            // Two rings are stacked in the same 20 dp box. The first is a full
                            // gray track, and the second draws the progress on top of it around
                            // the status icon.
                            CircularProgressIndicator(
                                progress = 1f,
                                color = NeutralGray,
                                strokeWidth = 2.dp,
                            )
                            CircularProgressIndicator(
                                progress = download.percentDownloaded / 100,
                                strokeWidth = 2.dp,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Applies the shared downloads empty illustration to any empty message, whether for the whole
 * screen or for a single page.
 */
@Composable
fun NoDownloadView(
    @StringRes text: Int,
) {
    emptyView(text, R.drawable.ic_downloads_empty)
}

/**
 * Registers the screen under "downloads_" followed by from, so for example from = "home" gives
 * "downloads_home". That lets several entry points each add their own route. The screen always
 * gets a top app bar whose back arrow calls onBackClick.
 */
fun NavGraphBuilder.downloadsScreen(
    from: String,
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onDownloadClick: (DownloadItem) -> Unit,
    onDownloadSettingsClick: () -> Unit,
) {
    composable("downloads_$from") {
        DownloadScreen(
            windowSizeClass = windowSizeClass,
            screenType = TopBarState.WithTopAppBar(onBackClick),
            onDownloadClick = onDownloadClick,
            onDownloadSettingsClick = onDownloadSettingsClick,
        )
    }
}

/**
 * Builds the same route string as downloadsScreen, so from must match a value that was registered
 * there. Navigation is skipped when that route is already the current one.
 */
fun NavController.navigateToDownloads(
    from: String,
) {
    navigateIfNotCurrent("downloads_$from")
}

/**
 * Offers at most one action, and none when the shown page has no downloads: Cancel while busy,
 * Delete otherwise. Both actions clear the pending set and flip busy mode. Delete therefore enters
 * selection mode and Cancel leaves it, and the effect on isBusy then rebuilds the list with the
 * opposite action.
 */
private fun buildActionItems(
    downloadViewModel: DownloadViewModel,
    hasDownloads: Boolean,
    onActionsBuilt: (List<ScreenAction>) -> Unit,
) {
    val actions = ArrayList<ScreenAction>()

    val appActionItemCancel =
        ScreenAction(
            ScreenAction.ActionType.CANCEL,
        ) {
            downloadViewModel.clearPendingDownloads()
            downloadViewModel.setBusy(!downloadViewModel.isBusy())
        }

    val appActionItemDelete =
        ScreenAction(
            ScreenAction.ActionType.DELETE,
        ) {
            downloadViewModel.clearPendingDownloads()
            downloadViewModel.setBusy(!downloadViewModel.isBusy())
        }

    if (hasDownloads) {
        if (downloadViewModel.isBusy()) {
            actions.add(appActionItemCancel)
        } else {
            actions.add(appActionItemDelete)
        }
    }

    // Refills the view model's item list in place, since that list is what topBarWithNavigation receives. The
    // same actions are also passed to onActionsBuilt.
    downloadViewModel.items.clear()
    downloadViewModel.items.addAll(actions)
    onActionsBuilt(actions)
}
