/*
 * Shows the tvi catalog shop as a Compose screen driven by the state that CatalogViewModel
 * publishes. CatalogScreen collects that state and reloads it through ContextAction each time the
 * lifecycle reaches ON_RESUME. It then hands the state to CatalogView, which shows a loading
 * indicator, an error view or the catalog. The catalog appears as a vertical list of horizontal
 * rails, or as a grid once a sub-category is selected. That selection lives in the view model, and
 * the top bar icon and system back both clear it with selectCategory(null). Card widths and grid
 * columns come from the container width compared against Gen8Sizes.widthBreakpoint, and
 * catalogScreen and navigateToCatalog share the "tvi_catalog" route.
 */
package app.catalog2

import androidx.activity.compose.BackHandler
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.activityhelper.AnalyticsTracker
import app.core.R
import app.line.SelectLineView
import app.deeplink2.ErrorMessage
import app.deeplink2.ImageHeight
import app.deeplink2.TopBarState
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues
import app.tvi.TviOptionAccessHelper
import app.extension.appendImageSize
import app.extension.navigateIfNotCurrent
import components.Gen8Button
import components.Gen8Card
import components.LoadingIndicator
import ui.common.RailHeaderView
import ui.common.topBarWithNavigation
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviSubCategory
import com.welvelia.android.gen8.core.model.TviServiceAccess
import app.catalog2.CatalogState
import java.util.Locale

@Composable
fun CatalogScreen(
    modifier: Modifier = Modifier,
    screenType: TopBarState,
    goToLive: (tviServiceId: String, shortName: String) -> Unit,
    goToStore: (appUid: String) -> Unit
) {
    // The view model comes from the current ViewModelStoreOwner, such as the navigation back stack
    // entry, so recompositions reuse the same instance and its state.
    val viewModel: CatalogViewModel = viewModel(factory = CatalogViewModel.FACTORY)
    // uiState is a delegated property, so Kotlin cannot smart-cast it; this is why the top bar
    // code below casts it to HasCatalog explicitly.
    val uiState by viewModel.model.collectAsState()

    val context = LocalContext.current

    // This cast requires the composition to be hosted by an AppCompatActivity, and any other host
    // throws ClassCastException. The fragment manager is used by the subscribe and account dialog
    // actions.
    val fragmentManager = (LocalContext.current as AppCompatActivity).supportFragmentManager

    // Keyed on Unit, this runs once each time the screen enters composition, so recompositions do
    // not log the view event again.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackView(context.getString(R.string.gen8_event_view_tvi_shop))
    }

    // Obtenir le LifecycleOwner courant de la composition
    val lifecycleOwner = LocalLifecycleOwner.current

    // Observer RESUME utiliser un effet qui s'exécute lors du retour de l'appli
    DisposableEffect(lifecycleOwner) {
        // An observer added to a lifecycle that is already resumed receives ON_RESUME right away.
        // The load therefore runs on first display as well as on each return to the foreground.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // This is the same action the retry button triggers, so a resume and a retry
                // reload in the same way.
                ContextAction(viewModel, context)()
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose, or when lifecycleOwner changes, stops a stale observer
        // from firing extra reloads.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Column {
        // Only WithTopAppBar gets a top bar; other screen types rely on the BackHandler in
        // CatalogView to leave a sub-category.
        if (screenType is TopBarState.WithTopAppBar) {
            if (uiState is CatalogState.HasCatalog) {
                // The title is the selected sub-category's label, falling back to the catalog
                // title when none is selected.
                topBarWithNavigation(
                    title = (uiState as CatalogState.HasCatalog).currentCategory?.label
                        ?: stringResource(R.string.tvi_catalog_title),
                    onNavigationIconClick = {
                        if ((uiState as CatalogState.HasCatalog).currentCategory == null) {
                            screenType.onBackClick()
                        } else {
                            viewModel.selectCategory(null)
                        }
                    },
                    modifier = Modifier.statusBarsPadding()
                )
            } else {
                topBarWithNavigation(
                    title = stringResource(R.string.tvi_catalog_title),
                    onNavigationIconClick = { screenType.onBackClick() },
                    modifier = Modifier.statusBarsPadding()
                )
            }
        }

        // maxWidth from these constraints drives the card widths and grid column counts, so the
        // layout reacts to the space actually given.
        BoxWithConstraints(
            modifier = modifier
                .fillMaxHeight()
        ) {
            CatalogView(
                uiState = uiState,
                maxWidth = maxWidth,
                onUpdateCurrentCategory = { viewModel.selectCategory(it) },
                onRetryClick = { ContextAction(viewModel, context)() },
                onMetaOptionClick = { serviceAccess, metaOption ->
                    SubscribeDialogAction(
                        fragmentManager,
                        context,
                        viewModel,
                        goToLive,
                        goToStore
                    )(serviceAccess, metaOption)
                },
                onSelectLineClick = { serviceAccess ->
                    AccountDialogAction(fragmentManager, viewModel, context)(serviceAccess)
                }
            )
        }
    }
}

@Composable
fun BoxScope.CatalogView(
    uiState: CatalogState,
    maxWidth: Dp,
    onUpdateCurrentCategory: (TviSubCategory?) -> Unit,
    onRetryClick: () -> Unit,
    onMetaOptionClick: (serviceAccess: TviServiceAccess.Authorized, metaOption: TviMetaOption) -> Unit,
    onSelectLineClick: (serviceAccess: TviServiceAccess.Authorized) -> Unit,
    modifier: Modifier = Modifier
) {
    // This list state is held here rather than in CatalogShopView, which leaves composition while
    // a sub-category is shown. Keeping it here preserves the rail list's scroll position when the
    // user comes back.
    val state = rememberLazyListState()

    if (uiState is CatalogState.HasCatalog) {
        uiState.currentCategory?.let {
            // The handler is composed only while a sub-category is open, so system back clears the
            // selection first. With no selection, back passes on to the enclosing handlers.
            BackHandler(
                onBack = { onUpdateCurrentCategory(null) }
            )
        }
    }

    when (uiState) {
        // CATALOG IS LOADING
        is CatalogState.Idle -> {
            LoadingIndicator()
        }
        // NO CATALOG
        is CatalogState.NoCatalog -> {
            NoCatalogShopView(
                errorMessage = uiState.errorMessage,
                onRetryClick = onRetryClick
            )
            // In the error state the line selector appears only when an authorized access is
            // present; in HasCatalog it is shown unconditionally.
            uiState.tviServiceAccessAuthorized?.let {
                SelectLineView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                    serviceAccess = it,
                    onSelectLineClick = onSelectLineClick
                )
            }
        }
        // CATALOG
        is CatalogState.HasCatalog -> {
            uiState.currentCategory?.let {
                SubCategoryView(
                    modifier = Modifier
                        .padding(bottom = Gen8Sizes.bottomContentPadding),
                    subCategory = it,
                    itemWidth = maxWidth,
                    onMetaOptionClick = { metaOptions ->
                        onMetaOptionClick(
                            uiState.tviServiceAccessAuthorized,
                            metaOptions
                        )
                    },
                )
            } ?: run {
                CatalogShopView(
                    modifier = modifier
                        .padding(bottom = Gen8Sizes.bottomContentPadding),
                    state = state,
                    catalog = uiState.catalog,
                    itemWidth = maxWidth,
                    onMetaOptionClick = { metaOptions ->
                        onMetaOptionClick(
                            uiState.tviServiceAccessAuthorized,
                            metaOptions
                        )
                    },
                    onSubCategoryClick = onUpdateCurrentCategory
                )
            }
            // Placed after the list in the same box and aligned to the bottom, this selector is
            // drawn over the list. Both lists add bottomContentPadding at their end so their last
            // items can scroll above it.
            SelectLineView(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                serviceAccess = uiState.tviServiceAccessAuthorized,
                onSelectLineClick = onSelectLineClick
            )
        }
    }
}

@Composable
fun CatalogShopView(
    modifier: Modifier = Modifier,
    state: LazyListState,
    catalog: Catalog,
    itemWidth: Dp,
    onMetaOptionClick: (TviMetaOption) -> Unit,
    onSubCategoryClick: (TviSubCategory) -> Unit
) {
    LazyColumn(
        modifier = modifier,
        state = state,
        contentPadding = PaddingValues(bottom = Gen8Sizes.sectionSpacing)
    ) {
        // Rails are keyed by label, and lazy lists reject duplicate keys, so labels must be unique
        // within a catalog.
        items(catalog.rails, key = { it.label }) { rail ->
            CatalogRailView(
                modifier = Modifier,
                rail = rail,
                itemWidth = itemWidth,
                onMetaOptionClick = onMetaOptionClick,
                onSubCategoryClick = onSubCategoryClick
            )
        }
    }
}

@Composable
fun CatalogRailView(
    modifier: Modifier = Modifier,
    rail: Catalog.Rail,
    itemWidth: Dp,
    onMetaOptionClick: (TviMetaOption) -> Unit,
    onSubCategoryClick: (TviSubCategory) -> Unit
) {
    // Each rail keeps its own horizontal scroll state, remembered for as long as that rail item
    // stays composed.
    val state = rememberLazyListState()
    Column(modifier = modifier) {
        RailHeaderView(
            title = rail.label,
            isPlaceholder = false,
            isClickable = false,
            onClick = {}
        )
        // Both widths are computed from the full container width, so the two rail kinds show
        // different numbers of cards across the same space.
        val metaOptionItemWidth = computeMetaOptionItemWidth(itemWidth)
        val subCategoryItemWidth = computeSubCategoryItemWidth(itemWidth)
        LazyRow(
            state = state,
            contentPadding = PaddingValues(horizontal = Gen8ThemeValues.dimensions.horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimensions.itemSpacing)
        ) {
            // A rail holds a single kind of item, either meta options or sub-categories, never
            // both.
            when (rail) {
                is Catalog.Rail.MetaOptionRail -> {
                    // Keys are option ids and must be unique within the rail.
                    items(rail.metaOptions, key = { it.id }) { metaOption ->
                        MetaOptionItemView(
                            modifier = Modifier.width(metaOptionItemWidth),
                            metaOption = metaOption,
                            onClick = { onMetaOptionClick(metaOption) }
                        )
                    }
                }

                is Catalog.Rail.SubCategoryRail -> {
                    // Sub-categories are keyed by code, so codes must be unique within the rail.
                    items(rail.subCategories, key = { it.code }) { subCategory ->
                        SubCategoryItemView(
                            modifier = Modifier.width(subCategoryItemWidth),
                            subCategory = subCategory,
                            onClick = { onSubCategoryClick(subCategory) }
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(Gen8Sizes.sectionSpacing))
    }
}

/**
 * SubCategoryItemWidth
 */
@Composable
fun computeSubCategoryItemWidth(maxWidth: Dp): Dp {
    // A sub-category card spans a third of the row below the breakpoint and a sixth at or above
    // it.
    val itemSpan = computeSubCategoryItemSpan(maxWidth)
    return computeCatalogItemWidth(maxWidth, itemSpan)
}

fun computeSubCategoryItemSpan(maxWidth: Dp): Float =
    if (maxWidth < Gen8Sizes.widthBreakpoint) 3f else 6f


/**
 * MetaOptionItemWidth
 */

@Composable
fun computeMetaOptionItemWidth(maxWidth: Dp): Dp {
    val itemSpan = computeMetaOptionItemSpan(maxWidth)
    return computeCatalogItemWidth(maxWidth, itemSpan)
}

@Composable
fun computeCatalogItemWidth(maxWidth: Dp, columns: Float): Dp {
    // The width left after both side paddings and the gaps between visible cards is split evenly
    // among the spans. For example, with maxWidth 400dp, padding 16dp, spacing 8dp and 1.5
    // columns: (400 − 32 − 8 × 0.5) / 1.5 ≈ 242.7dp. A fractional span leaves part of the next
    // card visible at the edge.
    return (maxWidth - (Gen8ThemeValues.dimensions.horizontalPadding * 2) - (Gen8ThemeValues.dimensions.itemSpacing * (columns - 1))) / columns
}

/**
 * Below the breakpoint one and a half meta option cards fit across; at or above it, four fit.
 */
fun computeMetaOptionItemSpan(maxWidth: Dp): Float =
    if (maxWidth < Gen8Sizes.widthBreakpoint) 1.5f else 4f

@Composable
fun MetaOptionItemView(
    modifier: Modifier = Modifier,
    metaOption: TviMetaOption,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    // Badge, prices and description come from the main option, while extra info also uses the meta
    // option's characteristics. The nullable results each control whether their text line is
    // shown.
    val option = TviOptionAccessHelper.getMainOption(metaOption)
    val extraInfo = TviOptionAccessHelper.formatInfo(option, metaOption.characteristics)
    val oldPrice = TviOptionAccessHelper.formatOldPrice(LocalContext.current, option)
    val price = TviOptionAccessHelper.formatPrice(LocalContext.current, option)
    val description = TviOptionAccessHelper.formatDescription(LocalContext.current, option)
    // A fixed 0.85 aspect ratio makes the card's height follow its width, whether that width comes
    // from the rail or from a grid cell.
    Gen8Card(
        modifier = modifier
            .aspectRatio(0.85f)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() }
        ) {
            // The picture area keeps a 1.78 width-to-height ratio with a cropped image, so
            // pictures of any shape fill it without distortion.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.78f)
            ) {
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(metaOption.smallPicUrl.appendImageSize(context, ImageHeight.SMALL))
                        .build(),
                    contentDescription = metaOption.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center),
                    contentScale = ContentScale.Crop
                )
                // The badge is drawn over the picture's top-end corner and uppercased with the
                // device's default locale.
                if (TviOptionAccessHelper.hasBadge(option)) {
                    Text(
                        modifier = Modifier
                            .background(Gen8ThemeValues.colors.promoBackground)
                            .padding(5.dp)
                            .align(Alignment.TopEnd),
                        text = stringResource(R.string.tvi_catalog_badge).uppercase(Locale.getDefault()),
                        style = MaterialTheme.typography.labelMedium.copy(color = Color.Black)
                    )
                }
            }
            Divider(
                modifier = Modifier.fillMaxWidth()
            )
            // weight(1f) gives the name all leftover height in the fixed-ratio card, which pushes
            // the bundle label, prices and details to the bottom.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Gen8Sizes.itemPadding)
                    .weight(1f),
                text = metaOption.name,
                style = MaterialTheme.typography.bodyMedium
            )
            // The bundle label appears only when the meta option groups more than one option.
            if (metaOption.options.size > 1) {
                Text(
                    modifier = Modifier
                        .padding(horizontal = Gen8Sizes.itemPadding)
                        .align(Alignment.End),
                    text = stringResource(R.string.tvi_catalog_bundle),
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // alignByBaseline keeps the struck-through old price and the larger current price on
            // the same text baseline despite their different styles.
            Row(modifier = Modifier.align(Alignment.End)) {
                oldPrice?.let {
                    Text(
                        modifier = Modifier.alignByBaseline(),
                        text = it,
                        style = MaterialTheme.typography.labelSmall.copy(textDecoration = TextDecoration.LineThrough)
                    )
                }
                Text(
                    modifier = Modifier
                        .padding(horizontal = Gen8Sizes.itemPadding)
                        .alignByBaseline(),
                    text = price,
                    style = MaterialTheme.typography.labelLarge
                )
            }
            description?.let {
                Text(
                    modifier = Modifier
                        .padding(horizontal = Gen8Sizes.itemPadding)
                        .align(Alignment.End),
                    text = it,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            extraInfo?.let {
                Text(
                    modifier = Modifier
                        .padding(horizontal = Gen8Sizes.itemPadding)
                        .align(Alignment.End),
                    text = it,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Spacer(Modifier.height(Gen8Sizes.itemPadding))
        }
    }
}

@Composable
fun NoCatalogShopView(
    modifier: Modifier = Modifier,
    errorMessage: ErrorMessage,
    onRetryClick: () -> Unit,
) {
    Box(
        modifier = modifier.fillMaxSize()
    ) {
        Text(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(Gen8Sizes.sectionSpacing),
            text = stringResource(errorMessage.messageId),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
        // The retry button appears only for errors that allow it, and it reruns the same load as a
        // resume.
        if (errorMessage.showRetryButton) {
            Gen8Button(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = Gen8Sizes.buttonBottomPadding),
                onClick = onRetryClick,
                text = stringResource(R.string.tvi_catalog_retry)
            )
        }
    }
}

@Composable
fun SubCategoryView(
    modifier: Modifier = Modifier,
    subCategory: TviSubCategory,
    itemWidth: Dp,
    onMetaOptionClick: (TviMetaOption) -> Unit,
) {
    // The column count is recalculated only when itemWidth changes.
    val columnCount by remember(itemWidth) { derivedStateOf { computeColumnCount(itemWidth) } }

    LazyVerticalGrid(
        modifier = modifier,
        columns = GridCells.Fixed(columnCount),
        contentPadding = PaddingValues(
            horizontal = Gen8ThemeValues.dimensions.horizontalPadding,
            vertical = Gen8ThemeValues.dimensions.verticalPadding
        ),
        horizontalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimensions.itemSpacing),
        verticalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimensions.itemSpacing)
    ) {
        // Items are addressed by index into metaOptions, and the option id serves as the stable
        // key, so ids must be unique within the sub-category.
        items(
            count = subCategory.metaOptions.size,
            key = { index -> subCategory.metaOptions[index].id }
        ) { index ->
            MetaOptionItemView(
                metaOption = subCategory.metaOptions[index],
                onClick = { onMetaOptionClick(subCategory.metaOptions[index]) }
            )
        }
    }
}

/**
 * The route is always registered with a top bar whose back action calls onBackClick. goToLive and
 * goToStore are passed through to the subscribe dialog flow.
 */
fun NavGraphBuilder.catalogScreen(
    onBackClick: () -> Unit,
    goToLive: (tviServiceId: String, shortName: String) -> Unit,
    goToStore: (appUid: String) -> Unit
) {
    composable(route = "tvi_catalog") {
        CatalogScreen(
            screenType = TopBarState.WithTopAppBar(onBackClick),
            goToLive = goToLive,
            goToStore = goToStore
        )
    }
}

fun NavController.navigateToCatalog() {
    // This route string must match the one registered in catalogScreen.
    navigateIfNotCurrent("tvi_catalog")
}

/**
 * Widths below the breakpoint get two grid columns; a width equal to or above it gets four.
 */
fun computeColumnCount(maxWidth: Dp): Int {
    return when {
        maxWidth < Gen8Sizes.widthBreakpoint -> 2
        else -> 4
    }
}
