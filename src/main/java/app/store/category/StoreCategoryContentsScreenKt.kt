/*
 * Shows a store category's contents as a paged grid under a top bar with a back action. The screen
 * gets its view model, sets the store and calls the analytics tracker once, then collects the
 * category's paged contents. Those contents are laid out in a fixed-column grid whose column count
 * comes from the view model's rail and the window size. Full-row spinners appear while the first
 * page loads and while more pages are appended, and clicks on loaded items go to the caller.
 */
package app.store.category

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems

import com.dalrera.android.tv.gen8.model.Content

import app.glide.StringResources

import app.extension.getGridVerticalArrangement
import app.extension.getNbItemsPerRow

import app.activityhelper.AnalyticsTracker

import ui.theme.Gen8ThemeValues

import app.model2.RailLayout

import components.LoadingIndicator
import ui.common.gridItemView
import ui.common.topBarWithNavigation

@Composable
fun StoreCategoryContentsScreen(
  windowSizeClass: WindowSizeClass,
  title: String?,
  storeId: String,
  categoryId: String,
  onContentClick: (Content) -> Unit,
  onBackClick: () -> Unit,
  modifier: Modifier = Modifier
) {
  val viewModel = viewModel<StoreCategoryContentsViewModel>(factory = StoreCategoryContentsViewModel.factory)

  val context = LocalContext.current

  // Keyed on Unit, this runs once while the screen stays in composition, so a later change of
  // storeId does not call setStore again.
  LaunchedEffect(Unit) {
    viewModel.setStore(storeId)
    AnalyticsTracker.trackLinesAuthorizedWorkaround(context.getString(StringResources.category_store_1))
  }

  val storeName = viewModel.storeName

  Column(
    modifier = modifier.fillMaxSize(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // A null title from the caller falls back to the store name held by the view model.
    topBarWithNavigation(
      title = title ?: storeName,
      onNavigationIconClick = onBackClick,
      modifier = Modifier.statusBarsPadding()
    )

    // Remembering per view model and category keeps one paging flow across recompositions; a new
    // categoryId builds a new flow, so loading restarts from the first page.
    val pagingItems = remember(viewModel, categoryId) { viewModel.pagedContents(categoryId) }.collectAsLazyPagingItems()
    val rail = viewModel.rail

    // The column count is recomputed only when the rail or window size class changes.
    val nbItemsPerRow = remember(rail, windowSizeClass) {
      derivedStateOf {
        rail.getNbItemsPerRow(windowSizeClass = windowSizeClass)
      }
    }

    LazyVerticalGrid(
      columns = GridCells.Fixed(nbItemsPerRow.value),
      modifier = modifier,
      contentPadding = PaddingValues(horizontal = Gen8ThemeValues.dimens.contentPaddingHorizontal, vertical = Gen8ThemeValues.dimens.contentPaddingVertical),
      verticalArrangement = Arrangement.spacedBy(rail.getGridVerticalArrangement()),
      horizontalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimens.gridHorizontalSpacing),
    ) {

      if (pagingItems.loadState.refresh == LoadState.Loading) {
        // Spanning nbItemsPerRow columns puts the spinner on a row of its own.
        item(span = { GridItemSpan(nbItemsPerRow.value) }) {
          LoadingIndicator()
        }
      }

      items(
        count = pagingItems.itemCount,
        key = { index -> "$index-${pagingItems.peek(index)?.id ?: ""}" }
      ) { index ->
        val item = pagingItems[index]

        // Indexing pagingItems can start loading further pages; a null placeholder renders nothing
        // in its cell.
        if (item != null) gridItemView(
          content = item,
          layout = rail,
        ) {
          onContentClick(item)
        }
      }

      // The append spinner comes after the last loaded item, while the next page loads.
      if (pagingItems.loadState.append == LoadState.Loading) {
        item(span = { GridItemSpan(nbItemsPerRow.value) }) {
          LoadingIndicator()
        }
      }
    }
  }
}
