/*
 * Builds a store screen from a StoreViewModel's state. StoreScreen fetches the view model, logs an
 * analytics event and starts loading on first composition, then collects the state to show a top
 * bar and, below it, a loading view, a feed of category rails, or an error message with an
 * optional retry button. The available width measured by BoxWithConstraints is passed down through
 * CategoryFeedView to each CategoryRailView, which uses it to size its cards. Click callbacks go
 * through both composables unchanged, so navigation is left to the caller.
 */
package app.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.activityhelper.AnalyticsTracker
import app.activityhelper.FakeContentHelper
import app.deeplink2.CategoryWithContents
import app.extension.computeItemWidth
import app.extension.computeShowMoreHeight
import app.extension.getItemRailType
import app.extension.getNbItemsPerLine
import app.glide.StringResources
import app.model2.Item
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import ui.common.RailHeaderView
import ui.common.RailItemView
import ui.common.RailShowMoreView
import ui.common.topBarWithNavigation
import components.FavoritesScreenUi
import components.Gen8Button
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues

@Composable
fun CategoryFeedView(
    modifier: Modifier = Modifier,
    state: LazyListState,
    store: Store?,
    categories: List<CategoryWithContents>,
    maxWidth: Dp,
    onContentClick: (content: Content) -> Unit,
    onShowMoreClick: (store: Store?, category: Item) -> Unit
) {
    // Bottom padding keeps the last rail from touching the screen edge.
    LazyColumn(modifier = modifier, state = state, contentPadding = PaddingValues(bottom = Gen8Sizes.instance.paddingS)) {
        // No key is given, so rows are tracked by position, and reordering categories reuses the
        // composition of whichever rail was at that index.
        items(categories) { category ->
            CategoryRailView(
                store = store,
                category = category,
                maxWidth = maxWidth,
                onContentClick = onContentClick,
                onShowMoreClick = onShowMoreClick
            )
        }
    }
}

@Composable
fun CategoryRailView(
    modifier: Modifier = Modifier,
    store: Store?,
    category: CategoryWithContents,
    onContentClick: (content: Content) -> Unit,
    onShowMoreClick: (store: Store?, category: Item) -> Unit,
    maxWidth: Dp
) {
    // While a category is loading, placeholder contents stand in for the real ones. Their count
    // comes from the store and the width, so the skeleton row is shaped like the loaded one, and
    // they are drawn with isPlaceholder true.
    val contents = if (category.isLoading) {
        FakeContentHelper.createFakeContents(
            store.getNbItemsPerLine(maxWidth)
        )
    } else category.contents

    // A loaded category with no contents renders nothing at all, not even its header or trailing
    // spacer, so empty categories leave no gap in the feed.
    if (contents.isEmpty()) {
        return
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The onClick checks showMoreEnabled again, so the callback cannot fire for a category
        // without show-more even if the header reports a click.
        RailHeaderView(
            title = category.category.title,
            isPlaceholder = category.isLoading,
            isClickable = category.showMoreEnabled,
            onClick = {
                if (category.showMoreEnabled)
                    onShowMoreClick(store, category.category)
            }
        )

        // Computed once per rail and shared by every card and by the show-more tile's height, so
        // the tile lines up with the cards.
        val itemWidth = store.computeItemWidth(maxWidth)

        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(
                space = Gen8ThemeValues.dimens.itemSpacing,
            ),
            contentPadding = PaddingValues(
                horizontal = Gen8ThemeValues.dimens.horizontalPadding,
                vertical = 0.dp,
            )
        ) {
            items(contents) { content ->
                RailItemView(
                    content = content,
                    layout = store.getItemRailType(),
                    cardWidth = itemWidth,
                    isPlaceholder = category.isLoading,
                    onContentClick = { onContentClick(content) }
                )
            }
            // The show-more tile is appended after the cards even while placeholders are showing,
            // so it is already in place during loading.
            if (category.showMoreEnabled) {
                item {
                    RailShowMoreView(
                        modifier = modifier.height(store.computeShowMoreHeight(itemWidth)),
                        onClick = {
                            onShowMoreClick(store, category.category)
                        })
                }
            }
        }
        // Spacing below each rail, so consecutive rails are separated by paddingS.
        Spacer(modifier = Modifier.height(Gen8Sizes.instance.paddingS))
    }
}

/**
 * Screen which display the content of a specific provider
 *
 * @param title title of the store to display
 * @param onContentClick click on content item
 * @param onShowMoreClick click on show more item at the end of each category rail
 * @param onBackClick click on back button
 * @param modifier modifier
 * @param storeId id of the store to load, also sent with the analytics event
 * @param categoryId id of the category to load
 */
@Composable
fun StoreScreen(
    title: String,
    onContentClick: (content: Content) -> Unit,
    onShowMoreClick: (store: Store?, category: Item) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    storeId: String? = null,
    categoryId: String? = null
) {
    // The factory lets the view model be built with its dependencies. Compose returns the same
    // instance for the same ViewModelStoreOwner across recompositions.
    val viewModel: StoreViewModel = viewModel(factory = StoreViewModel.factory)
    val listState = rememberLazyListState()
    val context = LocalContext.current

    // Keyed on Unit, so tracking and loading run once when the screen enters composition. Later
    // changes to storeId or categoryId do not trigger another load.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackKeyEvent(context.getString(StringResources.eventViewAnimationStore), storeId)
        viewModel.loadData(null, storeId, categoryId)
    }

    // Every new state emitted by the view model recomposes the screen below.
    val state by viewModel.state.collectAsState()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Until a store is loaded, state.store is null and the caller's title is shown.
        val toolbarTitle = state.store?.name ?: title

        topBarWithNavigation(
            title = toolbarTitle,
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding()
        )

        // Fills the remaining height and exposes maxWidth, which the feed needs to size its cards.
        BoxWithConstraints(modifier = Modifier.fillMaxHeight()) {
            when {
                // isLoading is checked first, so the loading view wins whatever StoreState subtype
                // is current. If no branch matches, only the top bar is shown.
                state.isLoading -> {
                    FavoritesScreenUi.LoadingView()
                }

                // State is a delegated property, so Kotlin cannot smart-cast it, and the explicit
                // casts below are needed.
                state is StoreState.HasCategories -> {
                    CategoryFeedView(
                        state = listState,
                        store = state.store,
                        categories = (state as StoreState.HasCategories).categories,
                        maxWidth = this@BoxWithConstraints.maxWidth,
                        onContentClick = onContentClick,
                        onShowMoreClick = onShowMoreClick
                    )
                }

                state is StoreState.NoCategory -> {
                    Box(Modifier.fillMaxSize()) {
                        val errorState = (state as StoreState.NoCategory)

                        Text(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .padding(Gen8Sizes.instance.paddingS),
                            text = stringResource(errorState.errorMessage.messageId),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )

                        // Whether to offer a retry depends on the error; the button calls the view
                        // model's retry directly.
                        if (errorState.errorMessage.showRetryButton) {
                            Gen8Button(
                                modifier = Modifier.align(Alignment.BottomCenter).padding(
                                    bottom = Gen8Sizes.instance.spacingXl
                                ),
                                onClick = viewModel::retry,
                                text = stringResource(StringResources.retry)
                            )
                        }
                    }
                }
            }
        }
    }
}
