/*
 * Shows a paged grid of rental contents under a top bar, or a loading indicator or an empty view
 * in its place. LorvetraScreen collects the view model's paging flow and picks one of these three
 * states from the refresh load state and the item count. Each loaded item is a pair of content and
 * options, and it is drawn by RentalItemView with its store looked up through the view model. The
 * view model is marked stale on pause, and refreshIfStale is called on resume and on every
 * composition. A screen-view analytics event is sent when the screen enters composition.
 */
package lorvetra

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
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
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
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems

import app.activityhelper.AnalyticsTracker
import app.content.options.Gen8ContentOptions
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.extension.getDurationLabel
import app.extension.getFormattedPrice
import app.extension.getImageUrl
import app.extension.getNbItemsPerRow
import app.glide.Drawables
import app.glide.StringResources
import app.model2.RailLayout

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store

import components.Gen8Card
import components.LoadingIndicator

import ui.common.emptyView
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues

@Composable
fun LorvetraScreen(
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit,
) {
    // The factory-built view model is scoped to the hosting owner, so recompositions reuse the
    // same instance and the same paging flow.
    val lorvetraViewModel: LorvetraViewModel = viewModel(factory = LorvetraViewModel.getFactory())
    val context = LocalContext.current
    // The fixed 2:3 rail layout sets the column count, and it fits the 2:3 poster format that
    // RentalItemView requests.
    val railLayout = RailLayout.RAIL_2_3
    val lorvetra = lorvetraViewModel.getPagingFlow().collectAsLazyPagingItems()
    val gridState = rememberLazyGridState()
    // This call sits in the composable body, so it runs on every recomposition of this screen as
    // well as on the ON_RESUME event below.
    lorvetraViewModel.refreshIfStale()

    // The Unit key makes this run once each time the screen enters composition, so recompositions
    // do not send the screen event again.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackScreen(context.getString(StringResources.lorvetraScreenName))
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the lifecycle owner, so a new owner gets a fresh observer and the old
    // one is removed in onDispose.
    DisposableEffect(lifecycleOwner) {
        // Forward pause/resume of the hosting lifecycle to the view model
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> lorvetraViewModel.markStale()
                Lifecycle.Event.ON_RESUME -> lorvetraViewModel.refreshIfStale()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // Removing the observer when the screen leaves composition stops later pause and
            // resume events from reaching the view model.
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    Column {
        topBarWithNavigation(
            stringResource(StringResources.lorvetraTitle),
            onBackClick,
            Modifier.statusBarsPadding(),
        )
        // Only a refresh in the Loading state hides the grid, and gridState is remembered above,
        // so the scroll position survives this swap.
        if (lorvetra.loadState.refresh == LoadState.Loading) {
            LoadingIndicator()
        } else {
            // Zero items after a refresh that is not loading shows the empty view, and that
            // includes a refresh that ended in an error.
            if (lorvetra.itemCount == 0) {
                emptyView(StringResources.emptyLorvetraMessage, Drawables.emptyLorvetraImage)
            } else {
                // The remember key recomputes the column count when the window size class changes,
                // for example when the device is rotated.
                val columnCount by remember(windowSizeClass) { derivedStateOf { railLayout.getNbItemsPerRow(windowSizeClass) } }
                Column {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(columnCount),
                        state = gridState,
                        contentPadding = PaddingValues(
                            horizontal = Gen8ThemeValues.dimens.paddingStart,
                            vertical = Gen8ThemeValues.dimens.paddingTop,
                        ),
                        horizontalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimens.paddingEnd),
                        verticalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimens.paddingEnd),
                    ) {
                        // The key uses peek so that computing keys does not trigger page loads.
                        // Only lorvetra[index] in the item body does that.
                        items(
                            count = lorvetra.itemCount,
                            // Position plus content id keeps keys unique even for repeated contents
                            key = { index -> "$index-${lorvetra.peek(index)?.first?.id ?: ""}" },
                        ) { index ->
                            val item = lorvetra[index]
                            // Indexing can return null for a slot whose page is not loaded yet,
                            // and such a cell renders nothing until the item arrives.
                            if (item != null) {
                                val content = item.first
                                RentalItemView(
                                    content = content,
                                    options = item.second,
                                    store = lorvetraViewModel.findStore(content.storeId),
                                    onContentClick = { onContentClick(content) },
                                )
                            }
                        }
                        // The footer appears only while a following page is loading, and its span
                        // equals columnCount, so with 3 columns it fills the whole last row.
                        if (lorvetra.loadState.append == LoadState.Loading) {
                            item(span = { GridItemSpan(columnCount) }) {
                                LoadingIndicator()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one rental card: a 2:3 cover with a store price image laid over its top, a one-line title,
 * and a row with the duration label and an icon.
 */
@Composable
private fun RentalItemView(
    content: Content,
    options: Gen8ContentOptions?,
    store: Store?,
    onContentClick: (Content) -> Unit,
) {
    val context = LocalContext.current

    Gen8Card {
        // The whole column is clickable, so a tap on the cover, title or duration row reports this
        // card's content.
        Column(modifier = Modifier.clickable { onContentClick(content) }) {
            Box {
                // The aspect ratio of 0.67 makes the height about 1.5 times the width, and Crop
                // fills that box without letterboxing.
                AsyncImage(
                    model = ImageRequest.Builder(context).data(content.images.getImageUrl(context, ScreenFormat.FORMAT_2_3, ImageHeight.SMALL)).build(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .aspectRatio(0.67f),
                    contentScale = ContentScale.Crop,
                )
                // The row is declared after the cover inside the Box, so it is drawn on top of it
                // as a 45dp strip that fades from black to transparent downward.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(45.dp)
                        .align(Alignment.TopCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Black,
                                    Color.Transparent,
                                ),
                            ),
                        ),
                ) {
                    // The model is the store's formatted price, and when no store is found both
                    // the model and the content description are null.
                    AsyncImage(
                        model = ImageRequest.Builder(context).data(store?.getFormattedPrice(context)).build(),
                        contentDescription = store?.name,
                        modifier = Modifier
                            .padding(start = Gen8Sizes.paddingXs)
                            .fillMaxHeight(),
                        contentScale = ContentScale.Inside,
                    )
                }
            }
            // The title is held to one line with an ellipsis, so every card in a row keeps the
            // same height.
            Text(
                text = content.title,
                modifier = Modifier.padding(Gen8Sizes.paddingXs),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(modifier = Modifier
                .padding(bottom = Gen8Sizes.paddingXs)
                .padding(horizontal = Gen8Sizes.paddingXs), verticalAlignment = Alignment.CenterVertically) {
                // A missing options object gives an empty label, so the row still lays out and the
                // icon keeps its place.
                val durationLabel = options?.getDurationLabel(context) ?: ""
                // Weight 1f makes the label take all the width left over, which pushes the icon to
                // the row's end edge.
                Text(
                    text = durationLabel,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold, fontSize = 11.sp),
                )
                // The icon has a null content description, so accessibility services skip it.
                Icon(painter = painterResource(Drawables.rentalDurationIcon), contentDescription = null, modifier = Modifier.size(12.dp))
            }
        }
    }
}
