/*
 * Shows a paged grid of favorite items as cards, each with a store or availability header, a
 * thumbnail, a title and a duration, plus a selection mode for deleting items. FavoritesScreen
 * collects pairs of Content and options from FavoritesViewModel's paging flow. It shows a loading
 * view, an empty view or the grid, and sends each card's checkbox changes to addFavorite or
 * removeFavorite. The flag viewModel.isLoading acts as the selection mode: the toolbar actions
 * built by refreshFavoriteActions toggle it, back presses reset it, and while it is set the cards
 * show checkboxes and a deleteView appears above the grid. Deleting goes through a confirmation
 * dialog, and lifecycle observers tie refreshing and toolbar actions to pause and resume.
 */
package app.favorites

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.dalrera.android.tv.gen8.model.Content
import app.content.options.Gen8ContentOptions
import app.glide.StringResources
import app.glide.Drawables
import app.deeplink2.ScreenFormat
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenAction
import app.activityhelper.DateFormatter
import app.activityhelper.AnalyticsTracker
import app.activityhelper.ColumnCountHelper
import app.extension.getStoreEntries
import app.extension.getImageUrl
import ui.common.deleteView
import ui.common.emptyView
import ui.common.topBarWithNavigation
import app.dialog.reset.BaseDialog
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues
import components.Gen8Card
import components.Gen8Checkbox
import components.FavoritesScreenUi.LoadingView
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Affiche une vue de favoris correspondant à un contenu.
 *
 * @param content Contenu associé à la vue.
 * @param options Options additionnelles relatives au contenu.
 * @param onContentClick Gestion du clic d'un contenu.
 * @param isSelectionMode Indique si le mode de sélection est actif.
 * @param isSelected Indique si le contenu est sélectionné.
 * @param onDeleteSelected Opération à appliquer lors du changement de sélection d'un élément.
 */
@Composable
fun FavoriteView(
    content: Content,
    options: Gen8ContentOptions?,
    onContentClick: (content: Content) -> Unit,
    isSelectionMode: Boolean,
    isSelected: Boolean,
    onDeleteSelected: (Boolean) -> Unit
) {
    // The context is reused for the store entry lookup and for both Coil image requests in this
    // card.
    val context = LocalContext.current
    // The tile background color comes from the theme, so every favorite card shares one background
    // regardless of content.
    Gen8Card(
        colors = CardDefaults.cardColors(Gen8ThemeValues.colors.tileBackground)
    ) {
        // The click handler wraps the whole card, header included, so any tap outside the checkbox
        // opens the content even in selection mode.
        Column(modifier = Modifier.clickable {
            onContentClick(content)
        }, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The header row holds the availability or store label on the left and the optional
            // selection checkbox on the right.
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
                Row(
                    modifier = Modifier.background(Gen8ThemeValues.colors.tileHeaderBackground),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Options may be null, and then so is the list, which falls into the first
                    // branch below just like an empty list.
                    val list = options?.getStoreEntries(context)
                    // With no store entries the label depends on the content itself. Only when
                    // both isAvailable and isAccessible are false is "unavailable" shown. For
                    // example, content with no streams but a non-null action still shows
                    // "available".
                    if (list.isNullOrEmpty()) {
                        Text(
                            if (!content.isAvailable && !content.isAccessible) {
                                stringResource(StringResources.favorites_unavailable)
                            } else {
                                stringResource(StringResources.favorites_available)
                            },
                            Modifier.padding(Gen8Sizes.paddingS),
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = MaterialTheme.colorScheme.tertiary,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    } else if (list.all { it.providerName == "" && it.providerLogo == null }) {
                        // aucune entrée exploitable (ni nom ni logo)
                        Text(
                            stringResource(StringResources.favorites_store_unknown),
                            Modifier.padding(Gen8Sizes.paddingS),
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = MaterialTheme.colorScheme.tertiary,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    } else {
                        // When at least one entry has a name or a logo, the "available on" label
                        // is followed by the logos.
                        Text(
                            stringResource(StringResources.favorites_available_on),
                            Modifier.padding(Gen8Sizes.paddingS),
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = MaterialTheme.colorScheme.tertiary,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        // Entries without a logo draw nothing. A list whose only entry has a name
                        // but a null logo therefore shows the label with no logo after it.
                        list.forEach { entry ->
                            entry.providerLogo?.let { url ->
                                AsyncImage(
                                    model = ImageRequest.Builder(context)
                                        .data(url)
                                        .build(),
                                    contentDescription = entry.providerName,
                                    modifier = Modifier
                                        .padding(vertical = 4.dp)
                                        .padding(end = Gen8Sizes.paddingS)
                                        .height(30.dp),
                                    contentScale = ContentScale.Inside
                                )
                            }
                        }
                    }
                    // The weighted spacer takes the remaining header width, pushing the checkbox
                    // box to the trailing edge.
                    Spacer(modifier = Modifier.weight(1f))
                    // The box is kept even when the checkbox is hidden, so the header layout stays
                    // the same.
                    Box(modifier = Modifier.align(Alignment.CenterVertically)) {
                        if (isSelectionMode) {
                            // The checkbox forwards its new checked state unchanged, and the
                            // caller maps true or false to adding or removing the item from the
                            // selection.
                            Gen8Checkbox(isSelected, { onDeleteSelected(it) })
                        }
                    }
                }
            }
            // The body row lays the thumbnail and the text column side by side, aligned to the
            // top.
            Row(modifier = Modifier.padding(Gen8Sizes.paddingS), verticalAlignment = Alignment.Top) {
                // The flag lives in this card's composition. Once an image load fails, the
                // thumbnail is removed for as long as the card stays composed.
                val imageMissing = remember { mutableStateOf(false) }
                // Without the thumbnail, the weighted text column below takes the full row width.
                if (!imageMissing.value) {
                    // The 60dp height combined with aspect ratio 1.78 gives a width of about
                    // 106.8dp, roughly 16:9, matching the requested FORMAT_16_9 image. Crop
                    // scaling fills that box.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(
                                content.images.getImageUrl(
                                    LocalContext.current,
                                    ScreenFormat.FORMAT_16_9,
                                    ImageHeight.SMALL
                                )
                            )
                            .build(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .height(60.dp)
                            .aspectRatio(1.78f)
                            .padding(end = Gen8Sizes.paddingS)
                            .clip(shape = RoundedCornerShape(4.dp)),
                        onError = {
                            imageMissing.value = true
                        }
                    )
                }
                // The column is fixed at 60dp, the thumbnail height, so title and duration line up
                // with the image.
                Column(
                    modifier = Modifier
                        .height(60.dp)
                        .weight(1f),
                    verticalArrangement = Arrangement.Top
                ) {
                    // The title's weight makes it take whatever height the duration line leaves,
                    // which keeps the duration at the bottom. Titles longer than two lines end
                    // with an ellipsis.
                    Text(
                        content.title,
                        Modifier.weight(1f),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // A null duration omits the line entirely. Otherwise the value is converted to
                    // Long and formatted by DateFormatter.
                    content.duration?.let {
                        Text(
                            DateFormatter.formatDuration(it.toLong()),
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = MaterialTheme.colorScheme.tertiary,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
            }
        }
    }
}

/**
 * Affiche la vue des favoris.
 *
 * @param onBackClick Opération à appliquer lors d'un clic sur retour.
 * @param onContentClick Opération à appliquer lors d'un clic sur un élément de la vue.
 * @param owner Propriétaire du cycle de vie observé.
 */
@Composable
fun FavoritesScreen(
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit,
    owner: LifecycleOwner = LocalLifecycleOwner.current
) {
    // The view model comes from the nearest ViewModelStoreOwner through its factory, so it
    // survives recomposition and configuration changes along with that owner.
    val viewModel = viewModel(FavoritesViewModel::class.java, factory = FavoritesViewModel.FACTORY)
    val context = LocalContext.current
    // Each paged item is a pair whose first element is the Content and whose second is its
    // options, destructured further down.
    val contents = viewModel.pagingFlow.collectAsLazyPagingItems()
    // This flag controls the delete confirmation dialog. It is read and written through the
    // isDialogShown extension below.
    val showDialog = remember {
        mutableStateOf(false)
    }
    // The grid state is remembered here, outside the loading branch, so the scroll position is
    // kept when the loading view temporarily replaces the grid.
    val gridState = rememberLazyGridState()
    // Reading lastRefresh recomposes the screen when a new pager replaces pagingFlow.
    viewModel.lastRefresh
    // The Unit key makes the screen view tracking run once when the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackScreen(context.getString(StringResources.view_animation_favorites))
    }
    // The back handler exists only while selection mode is on. A system back press then leaves
    // selection mode instead of leaving the screen, matching the toolbar back button below.
    if (viewModel.isLoading) {
        BackHandler {
            viewModel.isLoading = false
        }
    }
    // observer du cycle de vie (pause / reprise)
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> viewModel.markForRefresh()
                Lifecycle.Event.ON_RESUME -> viewModel.refreshIfNeeded()
                else -> Unit
            }
        }
        owner.lifecycle.addObserver(observer)

        onDispose { owner.lifecycle.removeObserver(observer) }
    }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The navigation callback first leaves selection mode, if it is on, and only calls
        // onBackClick on a later press.
        topBarWithNavigation(
            stringResource(StringResources.favorites_title),
            {
                if (viewModel.isLoading) {
                    viewModel.isLoading = false
                } else {
                    onBackClick()
                }
            },
            // Inclure la barre d'état système
            modifier = Modifier.statusBarsPadding(),
            actions = viewModel.pendingTransactions
        )
        // During a refresh the loading view replaces the whole box below, so its effects are
        // disposed and run again once loading ends.
        if (contents.loadState.refresh == LoadState.Loading) {
            LoadingView()
        } else {

            BoxWithConstraints {
                // observer pour actualisation du menu (cycle de vie)
                DisposableEffect(owner) {
                    val observer = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_RESUME) {
                            refreshFavoriteActions(viewModel, contents.itemCount > 0)
                        }
                    }
                    owner.lifecycle.addObserver(observer)

                    onDispose { owner.lifecycle.removeObserver(observer) }
                }
                // Keyed on the selection flag and the item count, this rebuilds the actions
                // whenever either changes. For example, when the last favorite is removed the
                // count drops to 0 and the action list ends up empty.
                LaunchedEffect(viewModel.isLoading, contents.itemCount) {
                    refreshFavoriteActions(viewModel, contents.itemCount > 0)
                }

                when {
                    // With no items the empty view is shown, and refreshFavoriteActions leaves no
                    // delete action.
                    contents.itemCount == 0 -> emptyView(StringResources.favorites_empty, Drawables.ic_favorites_empty)
                    else -> {
                        // Keyed on the available width, the column count is recalculated only when
                        // maxWidth changes, for example on rotation.
                        val columnCount by remember(this.maxWidth) {
                            derivedStateOf { ColumnCountHelper.columnCountFor(this.maxWidth) }
                        }
                        Column {
                            if (viewModel.isLoading) {
                                // The first callback passes the Content of every loaded item to
                                // setFavorites. Placeholders for pages not yet loaded are null and
                                // are dropped by mapNotNull. The second callback opens the
                                // confirmation dialog.
                                deleteView(
                                    viewModel.hasFavorites(),
                                    {
                                        viewModel.setFavorites(contents.itemSnapshotList.mapNotNull { it?.first })
                                    },
                                    {
                                        showDialog.isDialogShown = true
                                    }
                                )
                            }
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(columnCount),
                                state = gridState,
                                contentPadding = PaddingValues(
                                    Gen8ThemeValues.dimensions.horizontalPadding,
                                    Gen8ThemeValues.dimensions.verticalPadding
                                ),
                                verticalArrangement = Arrangement.spacedBy(Gen8Sizes.paddingXs),
                                horizontalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimensions.gridGap)
                            ) {
                                // Each key joins the index with the item's id, or with nothing
                                // when the item or id is null. peek reads the item without
                                // triggering a page load.
                                this.items(
                                    count = contents.itemCount,
                                    key = { index ->
                                        "$index-${contents.peek(index)?.first?.id.orEmpty()}"
                                    }
                                ) { index ->
                                    val episode = contents[index]
                                    // Placeholders for pages still loading are null and take a
                                    // grid slot without drawing anything.
                                    if (episode != null) {
                                        // A card's checked state is read from the view model's
                                        // selection, and the checkbox only shows in selection
                                        // mode.
                                        val (favoriteContent, options) = episode
                                        FavoriteView(
                                            content = favoriteContent,
                                            options = options,
                                            onContentClick = { onContentClick(favoriteContent) },
                                            isSelectionMode = viewModel.isLoading,
                                            isSelected = viewModel.isFavorite(favoriteContent),
                                            onDeleteSelected = {
                                                if (it) {
                                                    viewModel.addFavorite(favoriteContent)
                                                } else {
                                                    viewModel.removeFavorite(favoriteContent)
                                                }
                                            }
                                        )
                                    }
                                }
                                // While the next page loads, a loading row is appended that spans
                                // all columnCount columns, so it sits on its own full-width line.
                                if (contents.loadState.append == LoadState.Loading) {
                                    this.item(
                                        span = {
                                            GridItemSpan(columnCount)
                                        }
                                    ) {
                                        LoadingView()
                                    }
                                }
                            }
                        }
                    }
                }
                // The dialog is drawn inside this box, so it is only shown while the grid or empty
                // view is displayed, not during a refresh.
                if (showDialog.isDialogShown) {
                    BaseDialog(
                        stringResource(StringResources.favorites_delete_dialog_title),
                        stringResource(
                            if (viewModel.getFavoritesCount() == 1) {
                                StringResources.favorites_delete_dialog_message_single
                            } else {
                                StringResources.favorites_delete_dialog_message_multiple
                            }
                        ),
                        {
                            // The dismiss action hides the dialog and clears the selection only
                            // when selection mode is already off.
                            showDialog.isDialogShown = false
                            if (!viewModel.isLoading) {
                                viewModel.clearFavorites()
                            }
                        },
                        stringResource(id = android.R.string.ok),
                        {
                            // Confirming hides the dialog first and then asks the view model to
                            // remove the selected favorites.
                            showDialog.isDialogShown = false
                            viewModel.removeFromFavorites(context)
                        },
                        stringResource(StringResources.cancel),
                        {
                            // Cancel behaves the same as dismiss: it hides the dialog and clears
                            // the selection only outside selection mode.
                            showDialog.isDialogShown = false
                            if (!viewModel.isLoading) {
                                viewModel.clearFavorites()
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * This lets a MutableState<Boolean> be read and written as a named flag. Because it goes through
 * value, writes still trigger recomposition.
 */
private var MutableState<Boolean>.isDialogShown: Boolean
    get() = value
    set(value) {
        this.value = value
    }

/**
 * Actualise les actions du menu.
 */
private fun refreshFavoriteActions(viewModel: FavoritesViewModel, hasFavorites: Boolean) {
    // Builds the toolbar actions from the current selection flag and whether any favorites exist.
    val actions = mutableListOf<ScreenAction>()
    val deleteItem =
        ScreenAction(ScreenAction.ActionType.DELETE) {
            viewModel.clearFavorites()
            viewModel.isLoading = !viewModel.isLoading
        }
    val cancelItem = ScreenAction(ScreenAction.ActionType.CANCEL) {
        viewModel.clearFavorites()
        viewModel.isLoading = !viewModel.isLoading
    }
    // With no favorites no action is added, so the list is emptied. Otherwise cancel is offered in
    // selection mode and delete outside it.
    if (hasFavorites) {
        if (viewModel.isLoading) {
            actions.add(cancelItem)
        } else {
            actions.add(deleteItem)
        }
    }
    // Clearing before adding leaves the shared list holding exactly the computed actions, with
    // none carried over from an earlier call.
    viewModel.pendingTransactions.clear()
    viewModel.pendingTransactions.addAll(actions)
}

/*
 * Content carries no availability flags of its own: it is taken as available when it has streams
 * and accessible when it has an action to open it.
 */
private val Content.isAvailable: Boolean
    get() = streams.isNotEmpty()

/**
 * Both flags are combined in FavoriteView, where the content counts as unavailable only when it
 * has neither streams nor an action.
 */
private val Content.isAccessible: Boolean
    get() = action != null
