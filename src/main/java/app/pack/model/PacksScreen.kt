/*
 * Shows the packs tied to one content item. PacksScreen gets a PacksViewModel from its factory and
 * collects its uiState. On first composition it logs a view event and asks the view model to load
 * packs for the given contentDetails. PacksView renders whichever state arrives: a loading view,
 * an error message, or a header over a fixed-column grid of pack tiles. A tile click reports the
 * pack's title.
 */
package app.pack.model

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel

import app.activityhelper.AnalyticsTracker
import app.extension.getNbItemsPerRow
import res.StringResources
import app.model2.RailLayout

import com.dalrera.android.tv.gen8.model.ContentDetails

import components.FavoritesScreenUi

import ui.common.emptyView
import ui.common.Item23Untitled
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues

@Composable
public fun PacksScreen(
    windowSizeClass: WindowSizeClass,
    contentDetails: ContentDetails?,
    onPackClick: (packTitle: String) -> Unit,
) {
    // viewModel() scopes the instance to the current ViewModelStoreOwner, so the same view model
    // and its loaded state survive recomposition.
    val viewModel = viewModel<PacksViewModel>(factory = PacksViewModel.FACTORY)
    // Each new uiState value recomposes PacksView below with that state.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Keyed on Unit, this effect runs once when the screen enters composition, not on every
    // recomposition. A later call with a different contentDetails does not restart it.
    LaunchedEffect(Unit) {
        // tracking
        AnalyticsTracker.trackEvent(context.getString(StringResources.gen8_event_view_packs))
        // Loaded packs reach the UI only through uiState, not through a return value.
        viewModel.loadPacks(contentDetails)
    }
    PacksView(windowSizeClass, state, onPackClick = onPackClick)
}

@Composable
public fun PacksView(
    windowSizeClass: WindowSizeClass,
    uiState: PacksUiState,
    onPackClick: (packTitle: String) -> Unit,
) {
    // The when covers every case of the sealed PacksUiState, so a new state type needs a branch
    // here.
    when (uiState) {
        is PacksUiState.PacksLoading -> {
            // FavoritesScreenUi is what this screen shows while packs are loading.
            FavoritesScreenUi()
        }
        is PacksUiState.PacksError -> {
            emptyView(StringResources.packs_error)
        }
        is PacksUiState.Packs -> {
            // Keyed on windowSizeClass, the column count is recomputed only when the size class
            // changes, for example after a resize or rotation.
            val columns by remember(windowSizeClass) {
                derivedStateOf {
                    RailLayout.RAIL_2_3.getNbItemsPerRow(
                        windowSizeClass = windowSizeClass,
                    )
                }
            }

            val dimens = Gen8ThemeValues.dimens
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A null title falls back to an empty string, so the header row keeps its place.
                Text(
                    modifier = Modifier
                        .padding(horizontal = dimens.horizontalMargin)
                        .padding(vertical = Gen8Sizes.paddingXs),
                    text = uiState.contentDetails.title ?: "",
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    modifier = Modifier
                        .padding(horizontal = dimens.horizontalMargin)
                        .padding(vertical = Gen8Sizes.paddingXs),
                    text = stringResource(id = StringResources.packs_list_title),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.Bold,
                    ),
                )
                // GridCells.Fixed gives exactly `columns` columns whatever the item width. Padding
                // and spacing come from the theme dimens.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    modifier = Modifier.fillMaxHeight(),
                    contentPadding = PaddingValues(
                        horizontal = dimens.horizontalMargin,
                        vertical = dimens.verticalPadding,
                    ),
                    verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
                    horizontalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
                ) {
                    // Keys join the index and the pack id, so index 2 with id "x" gives "2-x".
                    // Keys stay unique even when two packs share an id.
                    items(uiState.packs.size, key = { index -> index.toString() + "-" + uiState.packs[index].contentDetails2.id }) { index ->
                        val context = LocalContext.current
                        val pack = uiState.packs[index]
                        Item23Untitled(
                            title = pack.getSubtitle(),
                            imageUrl = pack.getPosterUrl(context),
                            storeName = pack.getStoreName(context),
                        ) {
                            // A click passes back the pack's title, not its index or id, so the
                            // caller identifies the pack by title.
                            onPackClick(pack.getTitle())
                        }
                    }
                }
            }
        }
    }
}
