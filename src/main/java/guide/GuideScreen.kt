/*
 * Builds the Compose programme-guide screen. The screen has a top bar, tabs for the guide types, a
 * toolbar, and a search field with an optional favourites button. Below them sits either a list of
 * channels with their now or tonight programmes, or a paged horizontal grid of per-channel
 * programme columns. One GuideViewModel instance is created in GuideScreen and passed down to each
 * child, and each child collects the flows it needs from it as Compose state. User actions go back
 * through view model setters such as setGuideType and setFilter, or through the navigation
 * callbacks given to GuideScreen. Dropdown overlays and a dismissible banner are stacked over the
 * channel content in a shared Box.
 */
package guide

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import kotlinx.coroutines.delay
import app.glide.Drawables
import app.glide.StringResources
import app.activityhelper.AnalyticsTracker
import app.activityhelper.DateFormatter
import app.extension.TimeFormat
import app.extension.findCurrentProgramIndex
import app.extension.getColorLogoUrl
import app.extension.getImageUrlWithFallback
import app.extension.buildSeasonEpisodeLabel
import app.extension.getDisplayTitle
import app.extension.isEnded
import app.extension.isLongFormContent
import app.extension.isFavoritesThematic
import ui.common.ChannelTextFieldView
import ui.common.topBar
import ui.theme.Gen8Sizes
import components.Gen8Button
import components.Gen8OutlinedButton
import components.GuideScreen.Tab
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("GuideScreen")

/**
 * Entry composable for the guide. It wires view model state into the layout and forwards channel
 * or programme clicks, favourites navigation and the help-banner action to the caller's callbacks.
 */
@Composable
fun GuideScreen(
    onChannelOrProgramClick: (Channel, Program?, ChannelThematic?) -> Unit,
    onGoFavoriteChannelsClick: () -> Unit,
    goToNeedHelpChannels: () -> Unit
) {
    // The factory-built view model is kept by the enclosing ViewModelStoreOwner, so recompositions
    // reuse the same instance and its flows.
    val viewModel: GuideViewModel = viewModel(factory = GuideViewModel.viewModelFactory)
    val context = LocalContext.current
    // Keyed on Unit, so the view event is tracked once each time this screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackViewGuide(context.getString(StringResources.guideView))
    }
    // The initial values apply until the flows first emit, so the banner stays hidden and the list
    // starts empty.
    val areAllChannelsInOption by viewModel.areAllChannelsInOptionFlow().collectAsState(initial = false)
    // collectAsState without an initial value only compiles for a StateFlow, so the guide type
    // always has a current value here.
    val guideType by viewModel.getGuideTypeFlow().collectAsState()
    val channelsToDisplay by viewModel.getChannelsToDisplayFlow().collectAsState(initial = emptyList())

    Column(modifier = Modifier) {
        topBar(stringResource(StringResources.guideTitle), Modifier.statusBarsPadding())
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier) {
                Divider()
                GuideTypeTabs(guideType = guideType) { viewModel.setGuideType(it) }
                // The width is read from the BoxWithConstraints scope via the labelled this,
                // because the inner Column scope has no maxWidth. Only a width strictly above the
                // breakpoint counts as large, so a width equal to it uses the compact layout.
                val isLargeScreen = this@BoxWithConstraints.maxWidth > Gen8Sizes.compactWidthBreakpoint
                GuideToolbarRow(viewModel, isLargeScreen)
                Divider()
                // Box draws later children on top of earlier ones. The dropdowns and the bottom
                // banner declared after the channel content therefore overlay it rather than push
                // it down.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    SearchAndFavoritesButtonAndChannels(
                        viewModel,
                        channelsToDisplay,
                        isLargeScreen,
                        onGoFavoriteChannelsClick,
                        onChannelOrProgramClick
                    )
                    // Each lambda builds a fresh handler object from the shared view model every
                    // time a value is picked. The handlers therefore hold no state between
                    // selections.
                    GuideDropDownDate(viewModel) { ChannelSelectHandler(viewModel).onTimeSelected(it) }
                    GuideDropDownThematics(viewModel) { ThematicSelectHandler(viewModel).onThematicSelected(it) }
                    GuideDropDownTime(viewModel) { ProgramSelectHandler(viewModel).onTimeSelected(it) }
                    // The banner needs both the view model flag and a non-empty channel list. On
                    // the empty state only the empty message shows.
                    if (areAllChannelsInOption && channelsToDisplay.isNotEmpty()) {
                        AllChannelsInOption(
                            Modifier.align(Alignment.BottomCenter),
                            goToNeedHelpChannels
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows one tab per guide type. Picking a tab updates the view model and then sends the matching
 * analytics message.
 */
@Composable
private fun GuideTypeTabs(
    guideType: GuideViewModel.GuideType,
    onGuideTypeSelected: (GuideViewModel.GuideType) -> Unit
) {
    val context = LocalContext.current
    // The selected index comes from the enum ordinal. The tabs below must therefore be declared in
    // the same order as the GuideType constants, or the indicator will mark the wrong tab.
    TabRow(
        selectedTabIndex = guideType.ordinal,
        divider = { Divider(color = Color.Transparent, thickness = 4.dp) }
    ) {
        Tab(
            text = stringResource(StringResources.guideTabNow),
            selected = guideType == GuideViewModel.GuideType.NOW,
            onClick = {
                onGuideTypeSelected(GuideViewModel.GuideType.NOW)
                showGuideType(context, GuideViewModel.GuideType.NOW)
            }
        )
        Tab(
            text = stringResource(StringResources.guideTabTonight),
            selected = guideType == GuideViewModel.GuideType.TONIGHT,
            onClick = {
                onGuideTypeSelected(GuideViewModel.GuideType.TONIGHT)
                showGuideType(context, GuideViewModel.GuideType.TONIGHT)
            }
        )
        Tab(
            text = stringResource(StringResources.guideTabGrid),
            selected = guideType == GuideViewModel.GuideType.GRID,
            onClick = {
                onGuideTypeSelected(GuideViewModel.GuideType.GRID)
                showGuideType(context, GuideViewModel.GuideType.GRID)
            }
        )
    }
}

/**
 * Sends the analytics message for the selected guide view type (Now/Tonight/Grid).
 */
internal fun showGuideType(context: Context, guideType: GuideViewModel.GuideType) {
    // The when is used as an expression with no else branch, so it must cover every GuideType
    // constant. Adding a constant will fail compilation here until a message is mapped for it.
    AnalyticsTracker.trackMessageOnly(
        context.getString(
            when (guideType) {
                GuideViewModel.GuideType.NOW -> StringResources.guideTypeNow
                GuideViewModel.GuideType.TONIGHT -> StringResources.guideTypeTonight
                GuideViewModel.GuideType.GRID -> StringResources.guideTypeGrid
            }
        )
    )
}

/**
 * Chooses between the empty message, the NOW/TONIGHT channel list and the paged GRID view. It also
 * closes over the selected thematic so that each click reports it to the caller.
 */
@Composable
private fun SearchAndFavoritesButtonAndChannels(
    viewModel: GuideViewModel,
    channels: List<Channel>,
    withTitle: Boolean,
    onGoFavoriteChannelsClick: () -> Unit,
    onChannelOrProgramClick: (Channel, Program?, ChannelThematic?) -> Unit
) {
    // Starts as null until the flow emits. A null thematic counts as not favourites, so the
    // favourites button stays hidden and the generic empty message is used.
    val selectedThematic by viewModel.getSelectedThematicFlow().collectAsState(initial = null)
    val guideType by viewModel.getGuideTypeFlow().collectAsState()

    Column(modifier = Modifier) {
        SearchTextField(viewModel)
        if (selectedThematic?.isFavoritesThematic(LocalContext.current) == true) {
            FavoriteChannelsButton(onGoFavoriteChannelsClick)
        }
        // With no channels the favourites thematic gets its own empty text. Every other thematic,
        // and null, falls back to the generic channels-empty text.
        if (channels.isEmpty()) {
            val isFavoritesThematic = selectedThematic?.isFavoritesThematic(LocalContext.current) == true
            val emptyMessage = if (isFavoritesThematic) {
                stringResource(StringResources.tvGuideFavoritesEmpty)
            } else {
                stringResource(StringResources.guideChannelsEmpty)
            }
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = emptyMessage,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Gen8Sizes.paddingS),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            // NOW and TONIGHT share the list layout, and only GRID switches to the paging-backed
            // grid.
            if (guideType != GuideViewModel.GuideType.GRID) {
                ColumnOfChannels(viewModel, channels, withTitle) { channel, program ->
                    onChannelOrProgramClick(channel, program, selectedThematic)
                }
            } else {
                // The paging flow is collected only inside the GRID branch, so pages are requested
                // only while the grid is on screen. The full channel list is still passed
                // alongside, because GridOfChannels pairs them by index.
                val lazyChannels = viewModel.getChannelProgramsDataPagerFlow().collectAsLazyPagingItems()
                val nowTime by viewModel.getNowTimeFlow().collectAsState()
                GridOfChannels(channels, lazyChannels, nowTime) { channel, program ->
                    onChannelOrProgramClick(channel, program, selectedThematic)
                }
            }
        }
    }
}

@Composable
private fun FavoriteChannelsButton(onGoFavoriteChannelsClick: () -> Unit) {
    Gen8Button(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Gen8Sizes.paddingS, vertical = 4.dp),
        text = stringResource(StringResources.guideManageFavorites),
        onClick = onGoFavoriteChannelsClick
    )
    Divider()
}

/**
 * Renders the filter field only for the search thematic. Typing writes straight into the view
 * model filter.
 */
@Composable
private fun SearchTextField(viewModel: GuideViewModel) {
    val selectedThematic by viewModel.getSelectedThematicFlow().collectAsState(initial = null)
    // The delegated selectedThematic is read inside derivedStateOf, so visibility is recomputed
    // whenever the thematic changes, even though remember has no key.
    val isSearchVisible by remember { derivedStateOf { GuideViewModel.isSearchThematic(selectedThematic) } }
    val searchText by viewModel.getFilterFlow().collectAsState(initial = "")

    if (isSearchVisible) {
        // The close icon clears the filter by setting it to an empty string rather than hiding the
        // field. The field stays until another thematic is chosen.
        ChannelTextFieldView(
            value = searchText,
            shape = RectangleShape,
            onValueChange = { viewModel.setFilter(it) },
            onCloseIconClick = { viewModel.setFilter("") }
        )
    }
}

/**
 * Vertical list with one ChannelRow per channel, used for the NOW and TONIGHT guide types.
 */
@Composable
fun ColumnOfChannels(
    guideViewModel: GuideViewModel,
    channels: List<Channel>,
    isLargeScreen: Boolean,
    onClick: (Channel, Program?) -> Unit
) {
    LazyColumn(
        modifier = Modifier,
        contentPadding = PaddingValues(bottom = Gen8Sizes.paddingS),
        verticalArrangement = Arrangement.spacedBy(Gen8Sizes.paddingXs)
    ) {
        // Items are keyed by channel number, so numbers must be unique within the list. Lazy lists
        // reject duplicate keys at runtime. Stable keys keep each row's collected programme state
        // attached to its channel when the list reorders.
        items(
            channels,
            key = { channel -> channel.getNumber() }
        ) { channel ->
            ChannelRow(guideViewModel, channel, isLargeScreen, onClick)
        }
    }
}

/**
 * Lays out one channel with up to two programme slots from the channel's now-or-tonight list.
 */
@Composable
internal fun ChannelRow(
    viewModel: GuideViewModel,
    channel: Channel,
    isLargeScreen: Boolean,
    onChannelOrProgramClick: (Channel, Program?) -> Unit
) {
    // Until the flow emits, the list is null. getOrNull then yields null for each slot, and
    // ChannelListItem receives a null program.
    val nowOrTonightPrograms by viewModel.getChannelNowOrTonightPrograms(channel).collectAsState(initial = null)
    val guideType by viewModel.getGuideTypeFlow().collectAsState()
    val condition = viewModel.isNowPanelOpen()

    // A large screen shows a header card and two equal-weight slots, programmes 0 and 1. A compact
    // screen shows one full-width slot. For example, with programmes [A, B] the compact slot shows
    // B when isNowPanelOpen() is true and A otherwise. With only [A] and the flag true, it gets
    // null.
    if (isLargeScreen) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A click on the header reports the channel with a null programme, which tells it
            // apart from a click on a programme slot.
            ChannelHeaderCard(
                modifier = Modifier
                    .height(78.dp)
                    .width(150.dp),
                channel = channel,
                itemPadding = 6.dp,
                onChannelOrProgramClick = { onChannelOrProgramClick(it, null) }
            )
            ChannelListItem(
                Modifier.weight(1f),
                nowOrTonightPrograms?.getOrNull(0),
                channel,
                guideType,
                false,
                onChannelOrProgramClick
            )
            ChannelListItem(
                Modifier.weight(1f),
                nowOrTonightPrograms?.getOrNull(1),
                channel,
                guideType,
                false,
                onChannelOrProgramClick
            )
        }
    } else {
        ChannelListItem(
            Modifier.fillMaxWidth(),
            if (condition) {
                nowOrTonightPrograms?.getOrNull(1)
            } else {
                nowOrTonightPrograms?.getOrNull(0)
            },
            channel,
            guideType,
            true,
            onChannelOrProgramClick
        )
    }
}

/**
 * Square-cornered channel tile showing the channel number at the top-left, the logo centred, and a
 * lock icon when the channel has no access.
 */
@Composable
private fun ChannelHeaderCard(
    modifier: Modifier = Modifier,
    channel: Channel,
    itemPadding: Dp = 4.dp,
    onChannelOrProgramClick: (Channel) -> Unit
) {
    Card(
        modifier = modifier
            .shadow(2.dp)
            .clickable { onChannelOrProgramClick(channel) },
        shape = RoundedCornerShape(0.dp)
    ) {
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            // Starts true so the channel title is visible while the logo loads or if it fails.
            // Only a successful load hides it, and nothing sets it back to true.
            var showText by remember { mutableStateOf(true) }

            Text(
                text = channel.getNumber().toString(),
                modifier = Modifier
                    .padding(5.dp)
                    .align(Alignment.TopStart),
                style = MaterialTheme.typography.labelMedium
            )
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(channel.getColorLogoUrl())
                    .build(),
                contentDescription = channel.title,
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.Center)
                    .padding(itemPadding),
                // The channel name is only needed while no logo is shown
                onSuccess = { showText = false },
                contentScale = ContentScale.Fit
            )
            if (showText) {
                Text(
                    text = channel.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center)
                        .padding(5.dp),
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // A lock icon is drawn in the bottom-end corner only for channels whose isAccess is
            // false.
            if (!channel.isAccess) {
                Icon(
                    painter = painterResource(id = Drawables.icLock),
                    contentDescription = stringResource(StringResources.channelLockedDescription),
                    modifier = Modifier
                        .padding(5.dp)
                        .size(14.dp)
                        .align(Alignment.BottomEnd),
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
        }
    }
}

/**
 * Horizontal grid with one fixed-width column per paged channel, each column scrolling its own
 * programmes vertically.
 */
@Composable
fun GridOfChannels(
    totalChannels: List<Channel>,
    lazyChannels: LazyPagingItems<GuideViewModel.ChannelProgramsData>,
    nowTimestamp: Long,
    onClick: (Channel, Program?) -> Unit
) {
    // Held across recompositions so the horizontal scroll position survives paging updates.
    val lazyListState = rememberLazyListState()
    LazyRow(
        modifier = Modifier,
        state = lazyListState,
        contentPadding = PaddingValues(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Items are keyed by position, and each column pairs paging item N with totalChannels[N],
        // so the pager must emit channels in the same order as that list. While a page is loading
        // its item is null and the column shows a spinner. If the list is shorter
        // than the pager, the channel is null and a spinner is shown.
        items(
            lazyChannels.itemCount,
            key = { index -> index }
        ) { index -> val item = lazyChannels[index]
            GridColumn(nowTimestamp, if (item == null) null else totalChannels.getOrNull(index), item?.programs ?: emptyList(), onClick)
        }
    }
}

@Composable
internal fun GridColumn(
    nowTimestamp: Long,
    channel: Channel?,
    programs: List<Program>,
    onChannelOrProgramClick: (Channel, Program?) -> Unit
) {
    Column(
        modifier = Modifier
            .width(150.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (channel == null) {
            CircularProgressIndicator(
                Modifier.align(Alignment.CenterHorizontally)
            )
        } else {
            ChannelHeaderCard(
                modifier = Modifier
                    .height(50.dp)
                    .fillMaxWidth(),
                channel = channel,
                onChannelOrProgramClick = { onChannelOrProgramClick(it, null) }
            )
            if (programs.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(StringResources.guideChannelNoPrograms),
                        modifier = Modifier.padding(10.dp),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            } else {
                // A negative result is treated as no current programme. The list then opens at the
                // first item, and the effect below never scrolls.
                val currentProgramIndex = programs.findCurrentProgramIndex(nowTimestamp)
                // initialFirstVisibleItemIndex is used only when the state is first remembered.
                // This state has no keys, so a later change of currentProgramIndex does not move
                // the list by itself, which is why the effect below exists.
                val lazyListState = rememberLazyListState(
                    initialFirstVisibleItemIndex = if (currentProgramIndex >= 0) currentProgramIndex else 0
                )
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    state = lazyListState,
                    contentPadding = PaddingValues(top = 4.dp, bottom = Gen8Sizes.paddingS),
                    verticalArrangement = Arrangement.spacedBy(Gen8Sizes.paddingXs)
                ) {
                    // Programmes are keyed by start time. Two programmes in one channel with the
                    // same startDateMs would produce duplicate keys.
                    items(
                        programs,
                        key = { program -> program.startDateMs }
                    ) { program ->
                        GridProgram(channel, program, onChannelOrProgramClick)
                    }
                }
                // Once the list has settled, bring the current programme to the top
                LaunchedEffect(channel, currentProgramIndex) {
                    // The effect restarts, cancelling this wait, whenever the channel or current
                    // index changes. Only the last change within 200 ms leads to a scroll check.
                    delay(200)
                    val actualIndex = lazyListState.firstVisibleItemIndex
                    // No scroll happens if the list is already there. For example, with current
                    // index 3 and first visible item 0, it scrolls to 3. With index -1 it does
                    // nothing.
                    if (actualIndex != currentProgramIndex) {
                        if (currentProgramIndex >= 0) {
                            lazyListState.scrollToItem(currentProgramIndex)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Card for one grid programme, dimmed to half opacity once the programme has ended. Tapping it
 * reports both the channel and the programme.
 */
@Composable
internal fun GridProgram(
    channel: Channel,
    program: Program,
    onChannelOrProgramClick: (Channel, Program?) -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(4.dp)
            .clickable { onChannelOrProgramClick(channel, program) },
        shape = RoundedCornerShape(0.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.alpha(if (program.isEnded()) 0.5f else 1f)
        ) {
            // Only long-form content gets an image block, whose width is 1.78 times its height.
            // Other programmes show text only.
            if (program.isLongFormContent()) {
                Box(
                    modifier = Modifier
                        .aspectRatio(1.78f)
                ) {
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(program.getImageUrlWithFallback())
                            .build(),
                        contentDescription = null,
                        placeholder = painterResource(Drawables.programImagePlaceholder),
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    // The progress bar is overlaid at the bottom of the image only while the
                    // programme is on air, so it never appears for programmes without an image.
                    if (program.isOnAir) {
                        ProgramProgressIndicator(
                            Modifier.align(Alignment.BottomCenter),
                            channel,
                            program
                        )
                    }
                }
            }
            Text(
                text = program.title.toString(),
                modifier = Modifier
                    .padding(start = 4.dp, top = 4.dp, end = 4.dp),
                style = MaterialTheme.typography.labelMedium,
                overflow = TextOverflow.Ellipsis
            )
            // Joins the season and episode label and the display title with a dash. A label X and
            // title Y give "X - Y". A null or empty label gives just the title, and a null title
            // contributes nothing.
            val episodeTitleText = buildString {
                val seasonEpisodeLabel = program.buildSeasonEpisodeLabel()
                if (seasonEpisodeLabel?.isNotEmpty() == true) {
                    append(seasonEpisodeLabel)
                    append(" - ")
                }
                append(program.getDisplayTitle() ?: "")
            }
            Text(
                modifier = Modifier.padding(start = 4.dp, end = 4.dp),
                text = episodeTitleText,
                style = MaterialTheme.typography.labelSmall,
                overflow = TextOverflow.Ellipsis
            )
            Row(
                modifier = Modifier
                    .height(20.dp)
                    .padding(start = 4.dp, end = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                val startDate = program.startDateMs
                Text(
                    text = TimeFormat.formatHourMinute(startDate),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The duration is converted from milliseconds to seconds before formatting, so
                // 5400000 ms is passed as 5400.
                val durationMs = program.durationMs
                Text(
                    modifier = Modifier.padding(start = 5.dp),
                    text = stringResource(
                        StringResources.programDuration,
                        DateFormatter.formatDuration(
                            timeInSeconds = durationMs / 1000
                        )
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The live badge is appended after the duration only for programmes flagged live.
                if (program.isLive) {
                    Image(
                        painter = painterResource(id = Drawables.liveBadge),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(start = 5.dp)
                            .size(45.dp)
                    )
                }
            }
        }
    }
}

/**
 * Dismissible banner pinned to the bottom of the guide. GuideScreen passes goToNeedHelpChannels as
 * the button callback here.
 */
@Composable
private fun AllChannelsInOption(
    modifier: Modifier,
    onGoFavoriteChannelsClick: () -> Unit
) {
    // Dismissal is held only in remembered composition state. If the caller's condition removes
    // the banner and later brings it back, or the screen is recreated, it shows again.
    val isAllChannelsInOptionChecked = remember { mutableStateOf(false) }
    if (!isAllChannelsInOptionChecked.value) {
        Column(
            modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.outlineVariant)
        ) {
            Text(
                text = stringResource(StringResources.guideAllChannelsInOption),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(
                    Gen8Sizes.paddingS,
                    Gen8Sizes.paddingXs
                )
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Gen8Sizes.paddingS, 0.dp, Gen8Sizes.paddingS, 4.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons hide the banner. The outlined one also calls the navigation
                // callback after hiding it.
                val swiftButtonAction = remember { { isAllChannelsInOptionChecked.value = true } }
                Gen8OutlinedButton(
                    onClick = { swiftButtonAction(); onGoFavoriteChannelsClick() },
                    text = stringResource(StringResources.guideShowFavorites)
                )
                // The lambda is remembered so that the same instance is passed to the button on
                // each recomposition.
                val dismissAction = remember { { isAllChannelsInOptionChecked.value = true } }
                Gen8Button(
                    onClick = dismissAction,
                    text = stringResource(StringResources.guideAllChannelsInOptionDismiss),
                    modifier = Modifier.padding(start = Gen8Sizes.paddingXs)
                )
            }
        }
    }
}
