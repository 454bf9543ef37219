/*
 * Shows a paged grid of Content items for an animation, under a top bar with a back button. The
 * screen gets a GridAnimationViewModel and, in an effect keyed on pagingDataType, asks it to load
 * the animation name when no title is passed, then logs a view event. It collects the view model's
 * paging flow into LazyPagingItems. The layout from pagingDataType, or RAIL_2_3 when it is null,
 * sets the column count and the vertical spacing. While the next page is appending, a full-width
 * row is added after the items.
 */
package animation.grid

import app.activityhelper.AnalyticsTracker
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalrera.android.tv.gen8.model.Content
import com.welvelia.android.gen8.core.ui.animation.grid.GridAnimationPagingDataType
import ui.common.gridItemView
import ui.common.topBarWithNavigation
import app.extension.getGridVerticalArrangement
import app.extension.getNbItemsPerRow
import components.FavoritesScreenUi
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.model2.RailLayout
import app.glide.StringResources
import ui.theme.Gen8ThemeValues

private val LOG: Logger = LoggerFactory.getLogger("GridAnimationScreen")

@Composable
fun GridAnimationScreen(
    windowSizeClass: WindowSizeClass,
    pagingDataType: GridAnimationPagingDataType,
    title: String?,
    onContentClick: (Content) -> Unit,
    onBackClick: () -> Unit,
) {
    val gridAnimationViewModel = viewModel<GridAnimationViewModel>(factory = GridAnimationViewModel.factory)
    val context = LocalContext.current
    // The effect reruns only when pagingDataType changes, so a new title alone does not reload the
    // name or log again. The label is "spot" for Spot, "tile" for Tile and "unknown" for any other
    // subtype.
    LaunchedEffect(pagingDataType) {
        if (title == null) {
            gridAnimationViewModel.loadAnimationName(pagingDataType)
        }
        AnalyticsTracker.trackKeyEvent(
            context.getString(StringResources.eventViewAnimationGrid),
            when (pagingDataType) {
                is GridAnimationPagingDataType.Spot -> "spot"
                is GridAnimationPagingDataType.Tile -> "tile"
                else -> "unknown"
            },
        )
    }
    // This name is shown only when title is null; otherwise the passed title wins.
    val animationName = gridAnimationViewModel.animationName

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top app bar with back button
        topBarWithNavigation(
            title = title ?: animationName,
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding(),
        )

        // Keying remember on the view model and pagingDataType keeps the same paging flow across
        // recompositions, so already loaded pages are not refetched on each recomposition.
        val products: LazyPagingItems<Content> = remember(gridAnimationViewModel, pagingDataType) {
            gridAnimationViewModel.pagingData(pagingDataType)
        }.collectAsLazyPagingItems()
        val layout = pagingDataType.layout ?: RailLayout.RAIL_2_3
        // The count is recomputed only when the layout or the window size class changes, and it
        // feeds both the grid columns and the footer span.
        val nbItemsPerRow by remember(layout, windowSizeClass) {
            derivedStateOf {
                layout.getNbItemsPerRow(windowSizeClass)
            }
        }

        val contentPadding = PaddingValues(
            horizontal = Gen8ThemeValues.dimens.horizontalPadding,
            vertical = Gen8ThemeValues.dimens.verticalPadding,
        )
        val horizontalArrangement: Arrangement.Horizontal =
            Arrangement.spacedBy(Gen8ThemeValues.dimens.itemSpacing)
        val verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(layout.getGridVerticalArrangement())

        LazyVerticalGrid(
            columns = GridCells.Fixed(nbItemsPerRow),
            contentPadding = contentPadding,
            verticalArrangement = verticalArrangement,
            horizontalArrangement = horizontalArrangement,
        ) {
            // peek reads an item without triggering a page load. A not-yet-loaded item gives a key
            // such as "3-". The index prefix keeps keys unique even if the same id appears twice.
            items(products.itemCount, key = { index ->
                "$index-${products.peek(index)?.id ?: ""}"
            }) { index ->
                products[index]?.let { content ->
                    gridItemView(
                        content = content,
                        layout = layout,
                        onContentClick = { onContentClick(content) },
                    )
                }
            }

            // The footer spans every column, so with three items per row its span is 3.
            if (products.loadState.append == LoadState.Loading) {
                item(
                    span = { GridItemSpan(nbItemsPerRow) },
                    content = {
                        FavoritesScreenUi()
                    },
                )
            }
        }
    }
}
