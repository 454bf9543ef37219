/*
 * Shows the user's purchased contents as a paged grid of poster cards with a top bar and a back
 * action. PurchasesViewModel supplies the paging flow, store lookup and refresh bookkeeping; the
 * screen only collects and renders. A lifecycle observer tells the view model when the screen was
 * paused so it can decide on resume whether to reload. The body picks one of three states in
 * order: a full-screen loader while the refresh load runs, an empty view when no items came back,
 * otherwise the grid. Each grid cell is drawn by purchaseItemView with the store matching the
 * content's storeId.
 */
package app.purchases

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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import app.glide.Drawables
import app.glide.StringResources
import app.extension.getFormattedPrice
import app.extension.getImageUrl
import app.extension.getNbItemsPerRow
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.model2.RailLayout
import app.activityhelper.AnalyticsTracker
import ui.common.emptyView
import ui.common.topBarWithNavigation
import components.FavoritesScreenUi
import components.Gen8Card
import ui.theme.Gen8ThemeValues
import ui.theme.Gen8Sizes

@Composable
fun PurchasesScreen(
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit
) {
    // Scoped to the nearest ViewModelStoreOwner, so the same instance and paging data survive
    // recomposition and configuration changes.
    val viewModel: PurchasesViewModel = viewModel(factory = PurchasesViewModel.FACTORY)
    val context = LocalContext.current
    val gridState = rememberLazyGridState()
    val railLayout = RailLayout.RAIL_2_3
    val contents = viewModel.pagingFlow.collectAsLazyPagingItems()
    val lastRefreshMillis = viewModel.getLastRefreshMillis()
    // Keyed on Unit, so the screen is tracked once each time it enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackScreen(context.getString(StringResources.viewAnimationPurchases))
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Pause marks the data stale and the next resume asks for a refresh; the observer is removed
    // when the screen leaves composition or the lifecycle owner changes, so no stale observer
    // calls into the view model.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> viewModel.refreshIfNeeded()
                Lifecycle.Event.ON_PAUSE -> viewModel.markRefreshNeeded()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Column {
        topBarWithNavigation(
            title = stringResource(StringResources.purchasesTitle),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding()
        )
        // The refresh check comes first, so during a reload the loader replaces the grid even if
        // items were already shown. A finished refresh with zero items, including one that ended
        // in error, falls through to the empty view.
        if (contents.loadState.refresh == LoadState.Loading) {
            FavoritesScreenUi.Loading()
        } else if (contents.itemCount == 0) {
            emptyView(
                StringResources.purchasesEmpty,
                Drawables.purchasesEmptyIcon
            )
        } else {
            // Recomputed only when windowSizeClass changes; the value sets both the fixed column
            // count and the span of the append loader.
            val nbItemsPerRow by remember(windowSizeClass) {
                derivedStateOf { railLayout.getNbItemsPerRow(windowSizeClass) }
            }
            Column {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(nbItemsPerRow),
                    state = gridState,
                    contentPadding = PaddingValues(horizontal = Gen8ThemeValues.dimens.compactWidthBreakpoint, vertical = Gen8ThemeValues.dimens.buttonHeight),
                    verticalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimens.mediumWidthBreakpoint),
                    horizontalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimens.mediumWidthBreakpoint)
                ) {
                    // The index prefix keeps keys distinct even when two items share an id or an
                    // item has no id yet. peek reads without triggering a page load, unlike the
                    // indexed get below.
                    items(
                        count = contents.itemCount,
                        key = { index -> "$index-${contents.peek(index)?.id ?: ""}" }
                    ) { index ->
                        contents[index]?.let { content ->
                            purchaseItemView(
                                content = content,
                                store = viewModel.findStore(content.storeId),
                                onContentClick = { onContentClick(content) }
                            )
                        }
                    }
                    // Shown as one extra item spanning every column, so with three columns it
                    // takes a whole row under the last cards.
                    if (contents.loadState.append == LoadState.Loading) {
                        item(
                            span = {
                                GridItemSpan(nbItemsPerRow)
                            },
                            content = { FavoritesScreenUi.Loading() }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun purchaseItemView(content: Content, store: Store?, onContentClick: (content: Content) -> Unit) {
    val context = LocalContext.current
    // Holds the title's line count reported by onTextLayout, not a pixel height; it starts at 0
    // and is remembered per card.
    val height = remember { mutableStateOf(0) }
    Gen8Card(
        content = {
            Column(modifier = Modifier.clickable { onContentClick(content) }) {
                Box {
                    // An aspect ratio of 0.67 is roughly 2:3, matching the FORMAT_2_3 image
                    // requested, and Crop fills that frame without letterboxing.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(content.images.getImageUrl(context, ScreenFormat.FORMAT_2_3, ImageHeight.SMALL))
                            .build(),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .aspectRatio(0.67f),
                        contentScale = ContentScale.Crop
                    )
                    // The Box stacks this row on top of the poster; the black-to-transparent
                    // gradient across the top 45dp sits behind the store image.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(45.dp)
                            .align(Alignment.TopCenter)
                            .background(
                                Brush.verticalGradient(
                                    listOf(Color.Black, Color.Transparent)
                                ),
                            ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // With no matching store both the request data and the content description
                        // are null.
                        val mask = store?.let {
                            it.getFormattedPrice(context)
                        }
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(mask)
                                .build(),
                            contentDescription = store?.name,
                            modifier = Modifier
                                .padding(start = Gen8Sizes.paddingXs)
                                .fillMaxHeight(),
                            contentScale = ContentScale.Inside
                        )
                    }
                }

                // Capped at two lines with an ellipsis; each layout pass writes the real line
                // count into height, which recomposes the filler loop below.
                Text(
                    text = content.title,
                    modifier = Modifier.padding(Gen8Sizes.paddingXs),
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    onTextLayout = { height.value = it.lineCount }
                )

                // Blank lines so that every title takes up two lines
                for (index in height.value until 2) {
                    // On first composition height is 0, so two fillers are drawn; once a one-line
                    // title is laid out the range is 1 until 2 and one filler remains, and a
                    // two-line title leaves none, keeping card heights equal in a row.
                    Text(text = " ", style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    )
}
