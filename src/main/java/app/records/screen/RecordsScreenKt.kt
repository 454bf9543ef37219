/*
 * Shows the user's recordings on two swipeable pages: the first holds records that can be played,
 * the second the rest, and an edit mode lets the user select and delete records. RecordsScreen
 * reads all of its state from RecordsViewModel and draws each record through RecordView.
 * loadActions builds the menu actions, writes them into the view model's notification list and
 * passes them to the onMenuItems callback. Edit mode is a view-model flag: the top bar's
 * navigation icon, the system back button and the delete dialog can leave it, and the delete and
 * cancel actions toggle it. recordsScreen and navigateToRecords both build the route
 * "records_$from", so they must get the same from value.
 */
package app.records.screen

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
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
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import app.glide.Drawables
import res.StringResources
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenAction
import app.deeplink2.ScreenFormat
import app.deeplink2.TopBarState
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues
import components.LoadingIndicator
import components.Gen8Card
import ui.common.deleteView
import ui.common.emptyView
import ui.common.ScreenInfoView
import ui.common.topBarWithNavigation
import app.dialog.reset.BaseDialog
import record.RecordAction
import manualrecord.ui.ManualRecordFragment
import manualrecord.ui.RecordListener
import app.extension.getImageUrl
import app.extension.toImages
import app.extension.getRemainingTimeText
import app.extension.getScheduleDays
import app.extension.navigateIfNotCurrent
import app.activityhelper.AnalyticsTracker
import app.activityhelper.DateFormatter

private val recordsLogger = LoggerFactory.getLogger("RecordsScreen")

/**
 * Shows the empty-records picture with the given message text resource.
 */
@Composable
fun NoRecordView(@StringRes recordMessage: Int) {
    emptyView(recordMessage, Drawables.emptyRecords, false)
}

/**
 * Draws one record as a card: a header row from RecordRowContent, then an optional thumbnail, the
 * title and a line with duration, remaining time and schedule days. canDeleteFlow is collected
 * here and starts as false, so the row treats the record as not deletable until the flow emits.
 */
@Composable
fun RecordView(
    modifier: Modifier = Modifier,
    record: Record,
    channel: Channel?,
    canDeleteFlow: Flow<Boolean>,
    highlighted: Boolean = false,
    onRecordClick: (RecordAction) -> Unit,
    onRecordActionsClick: (Record) -> Unit,
    showActions: Boolean = true,
    editing: Boolean,
    selectable: Boolean,
    onDeleteSelected: (Boolean) -> Unit
) {
    val context = LocalContext.current
    val canDelete by canDeleteFlow.collectAsState(initial = false)

    // Only playable records react to a tap, and a tap always reports RecordAction.WATCH. Other
    // records get a plain Modifier and ignore taps on the card body.
    val rowClickModifier = if (record.isPlayable) {
        Modifier.clickable { onRecordClick(RecordAction.WATCH) }
    } else {
        Modifier
    }

    // The border exists only while highlighted, with its colour animating towards the brand
    // colour. Without a highlight the card gets a null stroke.
    val borderStroke: BorderStroke? = if (highlighted) {
        val primaryColor = Gen8ThemeValues.colors.brand
        val animatedBorderColor by animateColorAsState(targetValue = primaryColor)
        BorderStroke(2.dp, animatedBorderColor)
    } else null

    val colors = CardDefaults.cardColors(containerColor = Gen8ThemeValues.colors.tileBackground)

    Gen8Card(
        modifier = modifier,
        colors = colors,
        stroke = borderStroke
    ) {
        Column(
            modifier = rowClickModifier
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp)
            ) {
                RecordRowContent(
                    record = record,
                    context = context,
                    editing = editing,
                    channel = channel,
                    selectable = selectable,
                    highlighted = highlighted,
                    onDeleteSelected = onDeleteSelected,
                    showActions = showActions,
                    canDelete = canDelete,
                    onRecordActionsClick = onRecordActionsClick
                )
            }

            Row(
                modifier = Modifier.padding(Gen8Sizes.paddingXs)
            ) {
                // Show poster image if available
                val posterImage = record.images.toImages()
                // The URL asks for a 16:9 image at small height. A null result skips the
                // thumbnail, and the text column, weighted 1f, takes the full width.
                val imageUrl = posterImage.getImageUrl(
                    context,
                    ScreenFormat.FORMAT_16_9,
                    ImageHeight.SMALL
                )

                if (imageUrl != null) {
                    // The image is hidden once it failed to load
                    var imageLoadError by remember { mutableStateOf(false) }

                    if (!imageLoadError) {
                        // A height of 60 dp with aspect ratio 1.78 gives a thumbnail about 107 dp
                        // wide, matching the 16:9 format requested above.
                        AsyncImage(
                            model = ImageRequest.Builder(context).data(imageUrl).build(),
                            contentDescription = null,
                            modifier = Modifier
                                .height(60.dp)
                                .aspectRatio(1.78f)
                                .padding(end = Gen8Sizes.paddingXs)
                                .clip(RoundedCornerShape(4.dp)),
                            contentScale = ContentScale.Crop,
                            onError = {
                                imageLoadError = true
                            }
                        )
                    }
                }

                // Same 60 dp height as the thumbnail; the title takes whatever height the info row
                // below it leaves.
                Column(
                    modifier = Modifier
                        .height(60.dp)
                        .weight(1f)
                ) {
                    // A subtitle is appended after a slash: title News with subtitle Late edition
                    // reads "News / Late edition", and a null subtitle leaves only the title.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = record.title + (record.subtitle?.let { " / $it" } ?: ""),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodyMedium,
                    )

                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The span between the timestamps is divided by 1000 before formatting, so
                        // a record from beginTimestamp 0 to endTimestamp 5,400,000 passes 5,400 to
                        // the formatter.
                        val durationText = DateFormatter.formatDurationShort(
                            (record.endTimestamp - record.beginTimestamp) / 1000
                        )
                        val remainingTimeText = record.getRemainingTimeText(context)

                        // Display duration and remaining time
                        Text(
                            text = durationText + (remainingTimeText?.let { " - $it" } ?: ""),
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = MaterialTheme.colorScheme.tertiary,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        )

                        // Display schedule days if this is a scheduled repetitive record
                        val scheduleDaysText = record.getScheduleDays(context)
                        // A null from getScheduleDays hides the separator, icon and days together;
                        // a non-null value shows all three after the duration text.
                        if (scheduleDaysText != null) {
                            Text(
                                text = " - ",
                                style = MaterialTheme.typography.bodySmall.copy(
                                    color = MaterialTheme.colorScheme.tertiary,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            )
                            Icon(
                                painter = painterResource(Drawables.scheduleIcon),
                                modifier = Modifier.size(12.dp),
                                tint = MaterialTheme.colorScheme.onBackground,
                                contentDescription = stringResource(StringResources.scheduleIconDescription)
                            )
                            Text(
                                modifier = Modifier.padding(start = 4.dp),
                                text = scheduleDaysText,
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
}

/**
 * Maps RecordView's parameters onto the other RecordRowContent overload: selectable becomes
 * isSelected, canDelete becomes selectedState, showActions becomes showMoreButton, and the actions
 * callback becomes onRecordClick. The play icon follows isPlayable. rememberUpdatedState keeps one
 * State object across recompositions while its value tracks the latest canDelete.
 */
@Composable
private fun RecordRowContent(
    record: Record,
    context: Context,
    editing: Boolean,
    channel: Channel?,
    selectable: Boolean,
    highlighted: Boolean,
    onDeleteSelected: (Boolean) -> Unit,
    showActions: Boolean,
    canDelete: Boolean,
    onRecordActionsClick: (Record) -> Unit
) {
    // The row of the records list: the checkbox shows in edit mode for a record that can be
    // deleted, the menu button otherwise.
    RecordRowContent(
        record = record,
        context = context,
        showPlayIcon = record.isPlayable,
        channel = channel,
        isEditing = editing,
        isSelected = selectable,
        onSelectedChange = onDeleteSelected,
        showMoreButton = showActions,
        selectedState = rememberUpdatedState(canDelete),
        onRecordClick = onRecordActionsClick
    )
}


/**
 * Builds the records screen around a RecordsViewModel created by RecordsViewModel.FACTORY.
 * screenType decides whether the top bar is drawn. onRecordClick receives the record both from a
 * tap on a playable card and from the row's actions button, and onMenuItems gets every rebuilt
 * action list, defaulting to doing nothing.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun RecordsScreen(
    screenType: TopBarState,
    onRecordClick: (Record) -> Unit,
    onRecordSettingsClick: () -> Unit,
    onMenuItems: (List<ScreenAction>) ->
    Unit = {},
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
) {
    val viewModel: RecordsViewModel = viewModel(
        factory = RecordsViewModel.FACTORY
    )
    val context = LocalContext.current
    // Keyed on Unit, so the event is sent once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackEvent(
            context.getString(StringResources.viewMoreRecordsEvent)
        )
    }
    Column(
        modifier = Modifier.fillMaxHeight()
    ) {
        if (screenType is TopBarState.WithTopAppBar) {
            // The navigation icon first leaves edit mode, and only when not editing does it call
            // screenType's back handler. The bar's actions come from the view model's notification
            // list, which loadActions refills.
            topBarWithNavigation(
                title = stringResource(StringResources.recordsTitle),
                onNavigationIconClick = {
                    if (viewModel.isEditingFlag()) {
                        viewModel.setEditing(false)
                    } else {
                        screenType.onBackClick()
                    }
                },
                modifier = Modifier.statusBarsPadding(),
                actions = viewModel.getNotifications()
            )
        }
        BoxWithConstraints(
            modifier = Modifier.fillMaxHeight()
        ) {
            val updating = viewModel.isUpdatingFlag()
            val message = viewModel.getMessage()
            val recordsList = viewModel.getRecords()
            // Records are split by isPlayable, so each record appears on exactly one page: page 0
            // holds the playable ones and page 1 the rest.
            val recordedRecords by remember { derivedStateOf { recordsList.filter { it.isPlayable } } }
            val scheduledRecords by remember { derivedStateOf { recordsList.filterNot { it.isPlayable } } }
            val errorDialog = viewModel.getDialogState()
            var showDeleteDialog by remember { mutableStateOf(false) }
            val pagerState = rememberPagerState(initialPage = 0)
            // Records of the page currently displayed
            val currentRecords by remember {
                // An empty current page hides the delete bar and makes loadActions drop the delete
                // and cancel actions, even when the other page has records.
                derivedStateOf { if (pagerState.currentPage == 0) recordedRecords else scheduledRecords }
            }
            val maxWidthPx by remember { derivedStateOf { constraints.maxWidth } }
            val coroutineScope = rememberCoroutineScope()
            LaunchedEffect(Unit) {
                coroutineScope.launch {
                    // The saved page must be restored before collecting, because collect never
                    // returns. After that, each page change is written back to
                    // viewModel.currentPage.
                    pagerState.scrollToPage(viewModel.currentPage)
                    snapshotFlow { pagerState.currentPage }.collect { viewModel.currentPage = it }
                }
            }
            // The observer is added to lifecycleOwner's lifecycle and removed in onDispose, so it
            // is detached when the screen leaves composition or the owner changes.
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // The records are synchronised and the menu actions rebuilt on every
                        // resume, so the host's menu is filled again when the screen comes back
                        // to the foreground.
                        viewModel.updateRecords()
                        loadActions(context, viewModel, currentRecords.isNotEmpty(), onMenuItems)
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }
            // Runs again whenever edit mode flips or the current page's list changes, for example
            // after swiping from a non-empty page to an empty one. The menu then switches between
            // delete and cancel or loses both.
            LaunchedEffect(viewModel.isEditingFlag(), currentRecords) {
                loadActions(context, viewModel, currentRecords.isNotEmpty(), onMenuItems)
            }
            if (viewModel.isEditingFlag()) {
                // Registered only while editing, so back leaves edit mode instead of the screen;
                // outside edit mode the back press is not intercepted here.
                BackHandler { viewModel.setEditing(false) }
            }
            // With no records at all, the empty message shows only when no update is running;
            // during an update LoadingIndicator is shown instead.
            if (recordsList.isEmpty()) {
                if (!updating)
                    NoRecordView(StringResources.noRecordsMessage)
                else
                    LoadingIndicator()
            } else {
                Column(
                    modifier = Modifier
                ) {
                    // deleteView takes the TabRow's place, so the tabs cannot be tapped while
                    // editing. Its first callback passes only the current page's records to
                    // replaceSelection, and its second opens the confirmation dialog.
                    if (viewModel.isEditingFlag() && currentRecords.isNotEmpty()) {
                        // Show deletion bottom bar
                        deleteView(
                            viewModel.hasSelection,
                            { viewModel.replaceSelection(currentRecords) },
                            { showDeleteDialog = true }
                        )
                    } else {
                        // Tab row for the two record pages
                        TabRow(
                            selectedTabIndex = pagerState.currentPage,
                            modifier = Modifier.padding(top = 8.dp),
                            divider = {}
                        ) {
                            // Two tabs for the two pager pages. A tap animates the pager, and the
                            // pager's currentPage then marks the selected tab.
                            repeat(2) { index ->
                                Tab(
                                    selected = pagerState.currentPage == index,
                                    onClick = {
                                        coroutineScope.launch {
                                            pagerState.animateScrollToPage(index)
                                        }
                                    }
                                )
                            }
                        }
                    }
                    // clipToBounds keeps a neighbouring page from drawing outside this column
                    // while the user swipes between the two pages.
                    HorizontalPager(
                        count = 2,
                        modifier = Modifier.clipToBounds(),
                        state = pagerState
                    ) { page ->
                        val pageRecords = if (page == 0) recordedRecords else scheduledRecords
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            // Each row passes channel as null and reports the record itself, not a
                            // RecordAction, to onRecordClick. The row's selection callback calls
                            // selectRecord or deselectRecord depending on the new value.
                            items(pageRecords) { record ->
                                RecordView(
                                    record = record,
                                    channel = null,
                                    canDeleteFlow = viewModel.canDeleteRecord(record),
                                    onRecordClick = { onRecordClick(record) },
                                    onRecordActionsClick = onRecordClick,
                                    editing = viewModel.isEditingFlag(),
                                    selectable = viewModel.isSelected(record),
                                    onDeleteSelected = { selected -> if (selected) viewModel.selectRecord(record) else viewModel.deselectRecord(record) }
                                )
                            }
                        }
                    }
                }
            }
            // Placed after the list inside the box, so it is drawn over the bottom of the list,
            // aligned to BottomCenter.
            ScreenInfoView(
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                message,
                true,
                onSettingsButtonClick = { onRecordSettingsClick() }
            )

            // Confirmation dialog for deleting the selected records
            if (showDeleteDialog) {
                // The message is singular only when exactly one record is selected. The three
                // exits differ: dismissing clears the selection but stays in edit mode, OK calls
                // deleteRecords with the context, and the negative button leaves edit mode without
                // clearing the selection here.
                BaseDialog(
                    title = stringResource(StringResources.deleteRecordsDialogTitle),
                    message = stringResource(
                        if (viewModel.selectedCount == 1)
                            StringResources.deleteRecordDialogMessage
                        else
                            StringResources.deleteRecordsDialogMessage
                    ),
                    onDismiss = {
                        viewModel.clearSelection()
                        showDeleteDialog = false
                    },
                    primaryButtonLabel = stringResource(android.R.string.ok),
                    onPrimaryButtonClick = {
                        viewModel.deleteRecords(context)
                        showDeleteDialog = false
                    },
                    secondaryButtonLabel = stringResource(StringResources.negativeButtonLabel),
                    onSecondaryButtonClick = {
                        viewModel.setEditing(false)
                        showDeleteDialog = false
                    }
                )
            }

            // Both dismissing and OK set the dialog state to null, which removes the dialog on the
            // next recomposition.
            if (errorDialog != null) {
                BaseDialog(
                    title = errorDialog.title,
                    message = errorDialog.message,
                    onDismiss = { viewModel.setDialogState(null) },
                    primaryButtonLabel = stringResource(android.R.string.ok),
                    onPrimaryButtonClick = { viewModel.setDialogState(null) }
                )
            }
        } // BoxWithConstraints
    } // Column
} // RecordsScreen

// Screen route fun
fun NavController.navigateToRecords(from: String) =
    this.navigateIfNotCurrent("records_$from")


/**
 * Registers the destination under "records_$from". onMenuItems keeps its no-op default here, so on
 * this route the menu actions reach the screen only through the view model's notification list,
 * which the top bar reads.
 */
fun NavGraphBuilder.recordsScreen(
    from: String,
    onBackClick: () -> Unit,
    onRecordClick: (Record) -> Unit,
    onRecordSettingsClick: () -> Unit
) {
    composable(
        route = "records_$from"
    ) {
        RecordsScreen(
            screenType = TopBarState.WithTopAppBar(onBackClick = onBackClick),
            onRecordClick = onRecordClick,
            onRecordSettingsClick = onRecordSettingsClick
        )
    }
}

/**
 * Rebuilds the menu actions from the current view-model state. Despite its name, canRecord is
 * whether the current page has records, as RecordsScreen passes it, and it gates delete or cancel;
 * ADD depends only on viewModel.canRecord(). Example: with recording allowed and a non-empty page,
 * not editing gives [ADD, DELETE] and editing gives [ADD, CANCEL].
 */
internal fun loadActions(
    context: Context,
    viewModel: RecordsViewModel,
    canRecord: Boolean,
    onMenuItems: (List<ScreenAction>) -> Unit
) {

    val actionList = mutableListOf<ScreenAction>()

    val addRecordAction = ScreenAction(
        ScreenAction.ActionType.ADD,
        onClick = {
            // Show manual record dialog
            ManualRecordFragment.create().apply {
                // When the fragment's listener fires, a short toast shows the title of the record
                // it reports.
                recordListener = RecordListener {
                    Toast.makeText(context, it.title, Toast.LENGTH_SHORT).show()
                }
                // The cast requires context to be an AppCompatActivity; any other Context throws
                // ClassCastException when ADD is tapped.
                show(
                    (context as AppCompatActivity).supportFragmentManager,
                    ManualRecordFragment::class.java.simpleName
                )
            }
        }
    )

    val deleteAction = ScreenAction(
        ScreenAction.ActionType.DELETE,
        onClick = {
            // Toggle edit mode for record selection
            viewModel.clearSelection()
            viewModel.setEditing(!viewModel.isEditingFlag())
        }
    )

    // Delete and cancel run the same steps, clearing the selection and then inverting the editing
    // flag. Which of the two is listed depends only on the flag at the time the list is built.
    val cancelAction = ScreenAction(
        ScreenAction.ActionType.CANCEL,
        onClick = {
            // Exit edit mode
            viewModel.clearSelection()
            viewModel.setEditing(!viewModel.isEditingFlag())
        }
    )

    if (viewModel.canRecord()) {
        actionList.add(addRecordAction)
    }

    if (canRecord) {
        // Cancel while editing, delete otherwise
        if (viewModel.isEditingFlag()) {
            actionList.add(cancelAction)
        } else {
            actionList.add(deleteAction)
        }
    }

    // The view model's list is cleared and refilled rather than replaced, then the same items go
    // to onMenuItems.
    viewModel.getNotifications().clear()
    viewModel.getNotifications().addAll(actionList)

    onMenuItems(actionList)
}
