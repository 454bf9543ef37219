/*
 * Builds a Compose screen that shows channels as a grid of square cards, in one of two modes:
 * editing favourites or picking a channel to record. ChannelsScreen collects the channel list and
 * the filter text from ChannelsViewModel and reads its loading flag. It then draws a search field,
 * a lazy grid of ChannelView cards and a legend bar at the bottom. Card clicks go to the view
 * model in favourites mode and to the caller's callback in record-picker mode. The two navigation
 * extensions must be given the same from string so that they build the same route.
 */
package app.channels

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.activityhelper.AnalyticsTracker
import app.deeplink2.TopBarState
import app.extension.getNbItemsPerRow
import app.extension.navigateIfNotCurrent
import app.glide.Drawables
import app.glide.StringResources
import app.model2.RailLayout
import coil.compose.AsyncImage
import coil.request.ImageRequest
import gen8.Gen8Channel
import ui.common.ChannelTextFieldView
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues
import components.FavoritesScreenUi
import components.Gen8Card

/**
 * Affiche une card de chaîne avec le nom de la chaîne et un mécanisme de réponse au clic dépendant du mode d'affichage (Recorder mode ou Favorites)
 * En mode Recorder, une chaîne ne peut pas être cliquée quand isRecording est faux, quand la chaîne n'est pas enregistrable ou qu'elle est marquée comme indisponible.
 * En mode Favorites, une chaîne peut toujours être cliqué
 * */
@Composable
private fun ChannelView(mode: ChannelMode, channel: Gen8Channel, isRecording: Boolean, onClick: (Gen8Channel) -> Unit) {
    val ctx = LocalContext.current
    // Local copy of the favourite flag, used so the heart icon flips as soon as the card is
    // clicked. It is remembered without a key, so it is read from the channel only once per grid
    // item; the index-based item key in ChannelsScreen gives a fresh copy whenever a channel moves
    // to another index.
    val isFavorite = remember { mutableStateOf(channel.isFavorite()) }
    // For example, in RECORD_PICKER mode with isRecording true, an available but non-recordable
    // channel gives false, so the card gets no click handler.
    val isEnabled = mode == ChannelMode.FAVORITES || (mode == ChannelMode.RECORD_PICKER && isRecording && channel.isAvailable() && channel.isRecordable())

    Gen8Card(
        modifier = Modifier.aspectRatio(1f),
    ) {
        Box(
            modifier = if (isEnabled) {
                // The local flag is flipped before onClick runs, so the icon does not wait for the
                // view model's list to be emitted again.
                Modifier.clickable {
                    if (mode == ChannelMode.FAVORITES) {
                        isFavorite.value = !isFavorite.value
                    }
                    onClick(channel)
                }
            } else Modifier
                .background(Gen8ThemeValues.instance.colors.disabledBackground)
                .alpha(0.5f),
            contentAlignment = Alignment.TopStart
        ) {
            val dimens = Gen8Sizes.instance
            // Once an image load fails, this stays true for as long as the card keeps its
            // remembered state, so the name replaces the logo from then on.
            val logoError = remember { mutableStateOf(false) }

            // The image request is built from channel.getLabel(ctx), not from a fixed resource.
            // Any load failure triggers onError, which switches to the text fallback below.
            AsyncImage(
                model = ImageRequest.Builder(ctx).data(channel.getLabel(ctx)).build(),
                contentDescription = channel.getName(),
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.Center)
                    .padding(20.dp),
                onError = { logoError.value = true },
                contentScale = ContentScale.Fit
            )
            // Without a logo, the channel name is shown instead
            if (logoError.value) {
                Text(
                    channel.getName(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center)
                        .padding(dimens.paddingXs),
                    style = MaterialTheme.typography.labelMedium.copy(fontSize = 10.sp),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
            // The channel number is always drawn in the top-left corner, whatever the mode or
            // state.
            Text(
                channel.getNumber().toString(),
                modifier = Modifier
                    .padding(dimens.paddingXs)
                    .align(Alignment.TopStart),
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 9.sp),
            )

            // The favourite marker exists only in favourites mode and follows the local flag, not
            // the channel object.
            if (mode == ChannelMode.FAVORITES) {
                if (isFavorite.value) {
                    Icon(
                        painterResource(Drawables.ic_favorite),
                        contentDescription = stringResource(StringResources.channel_status_icon_description),
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(dimens.paddingXs)
                            .size(12.dp),
                        tint = Color.Unspecified,
                    )
                }
            }

            // Only one bottom-right icon is shown: unavailability takes priority. The
            // not-recordable icon appears only for available channels and only while isRecording
            // is true.
            if (!channel.isAvailable()) {
                Icon(
                    painterResource(Drawables.ic_unavailable),
                    contentDescription = stringResource(StringResources.channel_unavailable_icon_description),
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(dimens.paddingXs)
                        .size(12.dp),
                )
            } else if (isRecording && !channel.isRecordable()) {
                Icon(
                    painterResource(Drawables.ic_not_recordable),
                    contentDescription = stringResource(StringResources.channel_status_icon_description),
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(dimens.paddingXs)
                        .size(12.dp),
                )
            }
        }
    }
}

@Composable
fun ChannelsScreen(
    windowSizeClass: WindowSizeClass,
    mode: ChannelMode,
    screenType: TopBarState,
    onChannelClick: ((Gen8Channel) -> Unit)? = null
) {

    // The view model is scoped to the current ViewModelStoreOwner and built by its own factory.
    // Two screens under the same owner therefore share one instance, together with its filter.
    val vm = viewModel<ChannelsViewModel>(factory = ChannelsViewModel.getFactory())
    val context = LocalContext.current

    if (mode == ChannelMode.FAVORITES) {
        // The Unit key runs this once each time the screen enters composition in favourites mode;
        // recompositions do not log it again.
        LaunchedEffect(Unit) {
            AnalyticsTracker.logInfo(context.getString(StringResources.analytics_more_favorites_channels), null)
        }
    }

    // The column count is recomputed only when windowSizeClass changes. It uses the RAIL_1_1
    // layout rule for items per row.
    val columns = remember(windowSizeClass) {
        derivedStateOf {
            RailLayout.RAIL_1_1.getNbItemsPerRow(windowSizeClass)
        }
    }
    // The initial null marks the list as not loaded yet. An empty list is different: it still
    // shows the search field, an empty grid and the legend.
    val channels = vm.getAllChannels().collectAsState(null)
    // A plain value, not a collected flow, that drives card enabling, the not-recordable icon and
    // the legend row.
    val isRecording = vm.getLoading()
    val filter = vm.getFilterFlow().collectAsState("")

    Column {
        // The smart cast on screenType gives access to onBackClick. In record-picker mode, or with
        // another TopBarState, no top bar is drawn.
        if (mode == ChannelMode.FAVORITES && screenType is TopBarState.WithTopAppBar) {
            topBarWithNavigation(
                title = stringResource(StringResources.favorite_channels_title),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // While the list is null, FavoritesScreenUi is shown in place of the search field,
            // grid and legend.
            if (channels.value == null) {
                FavoritesScreenUi()
            } else {

                Column {
                    // A 75dp banner with a single-line title is shown above the search field only
                    // in record-picker mode.
                    if (mode == ChannelMode.RECORD_PICKER) {
                        val theme = MaterialTheme
                        Box(modifier = Modifier
                            .padding(0.dp, 0.dp, 0.dp, Gen8Sizes.instance.paddingXs)
                            .background(theme.colorScheme.inverseSurface)
                            .height(75.dp), contentAlignment = Alignment.Center) {
                            Text(
                                stringResource(StringResources.record_picker_title),
                                modifier = Modifier.fillMaxWidth(),
                                style = theme.typography.bodyLarge.copy(
                                    color = theme.colorScheme.inverseOnSurface,
                                    fontSize = 32.sp
                                ),
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                    ChannelTextFieldView(
                        modifier = Modifier
                            .padding(Gen8ThemeValues.instance.dimens.compactWidthBreakpoint, 4.dp, Gen8ThemeValues.instance.dimens.compactWidthBreakpoint, 4.dp)
                            .fillMaxWidth(),
                        value = filter.value,
                        onValueChange = { vm.setFilter(it) },
                        onCloseIconClick = { vm.setFilter("") },
                    )

                    // The grid's outer bottom padding of 56dp leaves that strip free of grid
                    // content. FavoriteChannelsInfoView is drawn over the bottom of the same Box.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(columns.value),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(0.dp, 0.dp, 0.dp, 56.dp),
                        contentPadding = PaddingValues(
                            horizontal = Gen8ThemeValues.instance.dimens.compactWidthBreakpoint,
                            vertical = Gen8ThemeValues.instance.dimens.buttonHeight
                        ),
                        verticalArrangement = Arrangement.spacedBy(Gen8ThemeValues.instance.dimens.mediumWidthBreakpoint),
                        horizontalArrangement = Arrangement.spacedBy(Gen8ThemeValues.instance.dimens.mediumWidthBreakpoint),
                    ) {
                        // The key joins the index and the internal id. For example, index 3 with
                        // id abc gives "3-abc", and a null id gives "3-". Keys stay unique even
                        // when ids repeat, but a channel that moves to another index after
                        // filtering gets a new key.
                        items(channels.value!!.size, key = {
                            val channel: Gen8Channel? = channels.value?.get(it)
                            "$it-${channel?.internalChannel?.id ?: ""}"
                        }) {
                            // The list is read again by index inside the item. A null entry
                            // produces an empty cell instead of a card.
                            val channel: Gen8Channel? = channels.value?.get(it)
                            if (channel != null) {
                                ChannelView(mode, channel, isRecording) {
                                    // In record-picker mode a null onChannelClick makes clicks do
                                    // nothing.
                                    if (mode == ChannelMode.FAVORITES) vm.toggleChannelFavoriteStatus(channel)
                                    else onChannelClick?.invoke(channel)
                                }
                            }
                        }
                    }
                }

                // Placed after the Column in the Box, so it is drawn on top of the grid at the
                // bottom centre. Its extra row appears only while isRecording is true.
                FavoriteChannelsInfoView(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    showIcon = isRecording,
                )
            }
        }
    }
}


/**
 * Ligne d'icône qui indique la signification des icônes qui peut apparaître sur une chaine
 * */
@Composable
private fun FavoriteChannelsInfoRow(modifier: Modifier = Modifier, @StringRes textRes: Int, @DrawableRes iconRes: Int) {
    // The caller's modifier applies to the whole row, which is how the legend adds spacing below
    // its first row.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The description is null because the text next to the icon already explains it.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
        // weight(1f) gives the text all the width the icon leaves, so long explanations wrap
        // within the row.
        Text(
            stringResource(textRes),
            modifier = Modifier
                .weight(1f)
                .padding(Gen8Sizes.instance.paddingS, 0.dp, Gen8Sizes.instance.paddingS, 0.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * La vue de la barre au bas de l'écran. Elle explique la signification des icônes qui peuvent apparaître sur une chaîne.
 * La ligne sur les chaînes non enregistrables n'est affichée que si showIcon est vrai.
 * */
@Composable
private fun FavoriteChannelsInfoView(modifier: Modifier, showIcon: Boolean) {
    // The vertical padding here and the bottom padding between rows both use paddingXs.
    val dimens = Gen8Sizes.instance
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.outlineVariant)
            .padding(dimens.paddingS, dimens.paddingXs, dimens.paddingS, dimens.paddingXs),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (showIcon) {
            FavoriteChannelsInfoRow(
                modifier = Modifier.padding(0.dp, 0.dp, 0.dp, dimens.paddingXs),
                textRes = StringResources.channel_not_recordable_info,
                iconRes = Drawables.ic_not_recordable,
            )
        }
        // The unavailable row is always present, whatever showIcon is.
        FavoriteChannelsInfoRow(
            textRes = StringResources.channel_unavailable_info,
            iconRes = Drawables.ic_unavailable,
        )
    }
}

/**
 * Registers the favourites screen under "favorite_channels_" followed by from; for example, from
 * "home" gives "favorite_channels_home". The screen always runs in FAVORITES mode with a top bar
 * whose back action is onBackClick, and no channel callback is passed.
 */
fun NavGraphBuilder.addFavoriteChannelsScreen(from: String, windowSizeClass: WindowSizeClass, onBackClick: () -> Unit) {
    this.composable(route = "favorite_channels_$from") {
        ChannelsScreen(
            windowSizeClass = windowSizeClass,
            mode = ChannelMode.FAVORITES,
            screenType = TopBarState.WithTopAppBar(onBackClick)
        )
    }
}

fun NavController.navigateToFavoriteChannels(from: String) {
    // Builds the same route string as addFavoriteChannelsScreen, so it reaches that screen only
    // when called with the same from value that was registered.
    this.navigateIfNotCurrent(route = "favorite_channels_$from")
}
