/*
 * Renders a search screen: a text field whose value and edits go through SearchViewModel, a
 * results area that switches between a spinner, a hint, an empty message and a paged grid, and a
 * suggestion or history list stacked above the results. Gaining focus on the field asks the view
 * model for suggestions, and losing focus clears them. The keyboard's search action hides the
 * keyboard, drops focus and calls loadPagingFlow. Results come from viewModel.pagingFlow, and its
 * null case selects the hint. Tapping a suggestion clears focus before submitting it, and history
 * rows add a delete button for each entry.
 */
package search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import app.activityhelper.AnalyticsTracker
import app.extension.computeShowMoreHeight
import app.extension.getGridVerticalArrangement
import app.extension.getNbItemsPerRow
import app.glide.StringResources
import app.model2.RailLayout
import com.dalrera.android.tv.gen8.model.Content
import components.FavoritesScreenUi
import ui.common.gridItemView
import ui.common.topBar
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues

/**
 * The caller supplies the window size class, which sets the grid's column count, and a callback
 * that receives the Content of a tapped grid item. The view model defaults to one built from
 * SearchViewModel.FACTORY, so callers pass it only to share or substitute an instance.
 */
@Composable
fun SearchScreen(
    windowSizeClass: WindowSizeClass,
    onContentClick: (Content) -> Unit,
    viewModel: SearchViewModel = viewModel(factory = SearchViewModel.FACTORY)
) {
    // Captured here because the analytics effect below needs a Context to resolve its event
    // string.
    val context = LocalContext.current

    // Keyed on Unit, so the effect runs once when the screen enters composition and does not run
    // again on recomposition; it restarts only if the composable leaves and re-enters.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackLinesAuthorizedWorkaround(context.getString(StringResources.gen8_event_view_search))
    }

    // One rail layout drives the column count, the vertical spacing between rows and the height of
    // the bottom loading row, so changing it here changes all three together.
    val rail = RailLayout.RAIL_16_9
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Not remembered: a new requester is created on every recomposition
    val focusRequester = FocusRequester()
    // The remember key is windowSizeClass, so the column count is recomputed only when the size
    // class changes, for example after a window resize; otherwise the cached value is read.
    val nbItemsPerRow by remember(windowSizeClass) { derivedStateOf { rail.getNbItemsPerRow(windowSizeClass) } }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top Bar
        topBar(stringResource(id = StringResources.search_title), Modifier.statusBarsPadding())

        // Paged search results
        val pagingItems = viewModel.pagingFlow?.collectAsLazyPagingItems()

        // Search field and content
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Padding is applied before fillMaxWidth, so the field fills the width left after the
            // horizontal breakpoint inset rather than the full row.
            TextField(
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .padding(horizontal = Gen8ThemeValues.dimens.compactWidthBreakpoint)
                    .padding(top = 4.dp)
                    .fillMaxWidth()
                    .onFocusChanged { focusState ->
                        if (focusState.isFocused) {
                            // Fires on every focus gain, including the one triggered by the clear
                            // button's requestFocus.
                            viewModel.askForSuggestions()
                        } else {
                            // Runs on any focus loss, so both the keyboard search action and a
                            // suggestion tap reach clearSuggestions through their clearFocus
                            // calls.
                            viewModel.clearSuggestions()
                        }
                    },
                value = viewModel.query,
                onValueChange = { viewModel.updateQuery(it) },
                textStyle = MaterialTheme.typography.labelLarge,
                placeholder = { Text(stringResource(id = StringResources.search_placeholder)) },
                trailingIcon = {
                    if (!viewModel.isQueryEmpty) {
                        // Shown only while the query is non-empty. After reset the field is
                        // refocused so the user can type at once, and the focus handler above asks
                        // for suggestions again.
                        IconButton(
                            onClick = {
                                viewModel.reset()
                                focusRequester.requestFocus()
                            },
                        ) {
                            Icon(
                                imageVector = Icons.Default.Clear,
                                contentDescription = ""
                            )
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                        viewModel.loadPagingFlow()
                    },
                ),
                singleLine = true,
            )

            // Content
            Box(contentAlignment = Alignment.TopStart) {
                // The checks run in this order: a refresh in progress wins even when items from an
                // earlier load exist; then a null paging source shows the hint; then zero items
                // shows the no-result text; otherwise the grid. With pagingItems null, the ?.
                // chain yields null, which is not Loading, so control falls to the hint branch.
                if (pagingItems?.loadState?.refresh == LoadState.Loading) {
                    // Display the progress bar
                    FavoritesScreenUi.loadingIndicator()
                } else if (pagingItems == null) {
                    // Display some hint
                    Text(
                        text = stringResource(id = StringResources.search_hint),
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = Gen8ThemeValues.dimens.compactWidthBreakpoint, vertical = 4.dp),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                } else if (pagingItems.itemCount == 0) {
                    // Display no content
                    Text(
                        text = stringResource(id = StringResources.search_no_result),
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = Gen8ThemeValues.dimens.compactWidthBreakpoint, vertical = 4.dp),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center
                    )
                } else {
                    // Display grid contents
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(nbItemsPerRow),
                        modifier = Modifier
                            .fillMaxWidth(),
                        contentPadding = PaddingValues(
                            horizontal = Gen8ThemeValues.dimens.compactWidthBreakpoint,
                            vertical = Gen8ThemeValues.dimens.buttonHeight
                        ),
                        verticalArrangement = Arrangement.spacedBy(
                            rail.getGridVerticalArrangement()
                        ),
                        horizontalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimens.mediumWidthBreakpoint),
                        content = {
                            // Display list of items
                            items(
                                count = pagingItems.itemCount,
                                key = { index -> "$index-${pagingItems.peek(index)?.id ?: ""}" },
                                itemContent = { index ->
                                    val content = pagingItems[index]
                                    if (content != null) {
                                        // The key above uses peek, which reads without triggering
                                        // loads, and joins index and id: index 3 with id "abc"
                                        // gives "3-abc", or "3-" when the item is not loaded yet.
                                        // Here pagingItems[index] is used instead, which tells
                                        // Paging the position is shown so further pages can load;
                                        // null slots render nothing.
                                        gridItemView(content, rail, onContentClick = { onContentClick(content) })
                                    }
                                }
                            )
                            // Add 'Loading' item at the end if requested
                            if (pagingItems.loadState.append == LoadState.Loading) {
                                // Spans nbItemsPerRow cells so the footer takes a whole row. With
                                // 4 columns the span is 4, and the spinner sits centered under the
                                // last row instead of in one cell. It is added only while an
                                // append load is in progress.
                                item(span = { GridItemSpan(nbItemsPerRow) }) {
                                    // Height comes from the rail combined with the extra-large
                                    // spacing value, so the footer's size follows the chosen rail
                                    // layout.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(rail.computeShowMoreHeight(Gen8Sizes.spacingXl)),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // Indeterminate spinner, since no progress value is
                                        // passed.
                                        CircularProgressIndicator()
                                    }
                                }
                            }
                        }
                    )
                }

                // Suggestions / History
                if (viewModel.suggestions.items.isNotEmpty()) {
                    // Declared after the results inside the same Box, so it is drawn on top of the
                    // grid or message, anchored at the top start, rather than pushing them down.
                    // It appears only while the suggestion list is non-empty.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = Gen8Sizes.paddingS,
                                vertical = 0.dp
                            )
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                    ) {
                        // showHeader marks the list as history: it adds this header row and also
                        // the delete buttons on each entry below.
                        if (viewModel.suggestions.showHeader) {
                            // History
                            item {
                                // Header row: the history icon followed by a centered label that
                                // takes the remaining width.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.History, contentDescription = ""
                                    )

                                    // weight(1f) gives the label all the width left after the
                                    // icon; with maxLines 1 and ellipsis, a long label is cut
                                    // short rather than wrapped.
                                    Text(
                                        modifier = Modifier
                                            .weight(1f)
                                            .padding(
                                                start = Gen8Sizes.paddingS,
                                            )
                                            .padding(
                                                vertical = Gen8Sizes.paddingXs
                                            ),
                                        text = stringResource(id = StringResources.search_history),
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                        style = MaterialTheme.typography.labelSmall,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }

                        // Read once into a local so the rows and their keys are built from the
                        // same list reference.
                        val items = viewModel.suggestions.items
                        // Keys join position and text: index 0 with "cats" gives "0-cats", so the
                        // same string appearing at two positions still gets distinct keys.
                        itemsIndexed(items = items, key = { index, item -> "$index-$item" }, itemContent = { _, item ->
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Weighted so the text takes the row's free width and leaves room
                                // for the delete button when one is shown.
                                Text(
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(horizontal = Gen8Sizes.paddingS, vertical = Gen8Sizes.paddingXs)
                                        .clickable {
                                            // Focus is cleared first, which through the field's
                                            // focus handler calls clearSuggestions, so the list
                                            // closes before submitQuery runs with the tapped text.
                                            focusManager.clearFocus()
                                            viewModel.submitQuery(item)
                                        },
                                    text = item,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                                // Delete buttons appear only for history entries, driven by the
                                // same flag that shows the header.
                                if (viewModel.suggestions.showHeader) {
                                    // Removes this one entry by its string; the button is held to
                                    // 20dp tall so the row stays close to the text height.
                                    IconButton(onClick = { viewModel.removeFromHistory(item) }, modifier = Modifier.height(20.dp)) {
                                        Icon(
                                            imageVector = Icons.Default.Delete,
                                            contentDescription = ""
                                        )
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }
}
