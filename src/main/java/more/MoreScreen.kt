/*
 * Builds the "More" menu screen with Jetpack Compose. MoreScreen triggers loadData once on entry,
 * then reads MoreViewModel and lays out a fixed account header above a scrolling column of
 * sections: an optional TVI card grid, a content card grid, and lists of settings, about and
 * developer rows. Card sections go through MoreSectionItemGrid, which splits items into rows sized
 * from the available width, while list sections use MoreSectionItemRow. Clicks are passed up
 * through caller callbacks. Disconnect and reset first raise a confirmation dialog held in
 * remembered local state, and restricted cards can show a background-restriction dialog instead.
 */
package more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welvelia.android.gen8.core.model.TviServiceAccess
import app.glide.Drawables
import app.glide.StringResources
import app.model2.RailLayout
import app.deeplink2.SettingsItem
import app.activityhelper.AnalyticsTracker
import app.extension.getNbItemsPerLine
import background.ui.isBackgroundRestricted2
import background.ui.BackgroundRestrictedDialog
import app.dialog.reset.BaseDialog
import app.dialog.reset.ResetDialog
import ui.common.topBar
import components.Gen8Card
import components.Gen8Button
import components.gen8ButtonColors
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues
import ui.theme.darkBrandPrimary
import org.slf4j.LoggerFactory

private val LOG = LoggerFactory.getLogger("MoreScreen")

/**
 * Header displayed on top of "More" screen
 */
@Composable
fun ColumnScope.MoreAccountHeader(
    activeAccountLogin: String,
    onDisconnectClick: () -> Unit,
) {

    // Declared on ColumnScope so each child can call align(Alignment.CenterHorizontally). The
    // icon, login text, disconnect button, spacer and divider stack in that order inside the
    // caller's Column.
    Icon(
        painter = painterResource(id = Drawables.accountIcon),
        contentDescription = null,
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .size(36.dp),
        tint = MaterialTheme.colorScheme.onBackground,
    )


    Text(
        text = activeAccountLogin,
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(horizontal = Gen8Sizes.spacingS, vertical = Gen8Sizes.spacingS),
        style = MaterialTheme.typography.titleSmall,
    )


    // The button does not disconnect by itself. MoreScreen passes a lambda that only opens its
    // confirmation dialog.
    Gen8Button(
        modifier = Modifier.align(Alignment.CenterHorizontally),
        onClick = onDisconnectClick,
        text = stringResource(id = StringResources.disconnect),
    )


    Spacer(Modifier.height(Gen8Sizes.largeSpacing))


    Divider(
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(horizontal = Gen8Sizes.spacingS, vertical = 0.dp),
    )
}

/**
 * Root of the screen. The viewModel() helper scopes the view model to the current
 * ViewModelStoreOwner, so it survives recomposition. The caller owns navigation and receives every
 * item click, the reset choice and the disconnect confirmation through the four callbacks.
 */
@Composable
fun MoreScreen(
    onTviSectionItemClick: (SettingsItem, TviServiceAccess) -> Unit,
    onDisconnectClick: () -> Unit,
    onResetClick: (Boolean) -> Unit,
    onSectionItemClick: (SettingsItem) -> Unit,
) {
    val viewModel: MoreViewModel = viewModel(factory = MoreViewModel.FACTORY)
    val context = LocalContext.current

    // Track display of our screen
    LaunchedEffect(Unit) {
        // LaunchedEffect keyed on Unit runs once when MoreScreen enters composition, so loading
        // and the screen-view event are not repeated on recomposition. They run again only if the
        // screen leaves and re-enters composition.
        viewModel.loadData(context)
        AnalyticsTracker.trackEvent(context.getString(StringResources.viewMore))
    }

    // These getters are read on every recomposition of MoreScreen, and their results decide which
    // optional sections and rows appear below.
    val activeAccountLogin = viewModel.getTitle()
    val selectedService = viewModel.getSelectedService()
    val contentSectionItems = viewModel.getSectionItems()
    // isResetDone gates both the privacy row in the about section and, through
    // MoreSectionSettings's showRecommendations parameter, the recommendations row.
    val showPrivacyAbout = viewModel.isResetDone()
    val showDeveloperMode = viewModel.isTviEnabled()

    // Reset and disconnect dialogs
    var showResetDialog by remember { mutableStateOf(false) }
    // Both flags are held with remember, so they persist across recompositions but start again at
    // false when the screen re-enters composition.
    var showDisconnectDialog by remember { mutableStateOf(false) }

    Column {
        topBar(
            title = stringResource(StringResources.menuTitle),
            modifier = Modifier.statusBarsPadding()
        )

        // BoxWithConstraints exposes maxWidth, which sizes both card grids. The two dialogs below
        // are also placed in this box.
        BoxWithConstraints {

            // The number of cards per grid row, computed from the available width. It becomes the
            // grid's step, so it must stay above zero.
            val itemsPerRow = RailLayout.RAIL_16_9_UNTITLED.getNbItemsPerLine(maxWidth)

            Column {
                // The account header sits outside the scrolling column, so it stays fixed while
                // the sections below scroll.
                MoreAccountHeader(
                    activeAccountLogin = activeAccountLogin,
                    onDisconnectClick = { showDisconnectDialog = true },
                )

                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    Spacer(Modifier.height(6.dp))

                    // The TVI grid appears only for the Authorized and ShowSelectTviLineDialog
                    // states. Any other access state hides the whole section.
                    if (selectedService is TviServiceAccess.Authorized || selectedService is TviServiceAccess.ShowSelectTviLineDialog) {
                        MoreSectionTvi(
                            itemsPerLine = itemsPerRow,
                            tviServiceAccess = selectedService,
                            onTviSectionItemClick = onTviSectionItemClick,
                        )
                    }
                    MoreSectionContents(
                        itemsPerLine = itemsPerRow,
                        contentSectionItems = contentSectionItems,
                        onSectionItemClick = onSectionItemClick,
                    )

                    // The trailing lambda becomes onResetClick, so tapping the reset row only
                    // opens the dialog below. The caller's onResetClick runs only after the dialog
                    // confirms.
                    MoreSectionSettings(showPrivacyAbout, onSectionItemClick) { showResetDialog = true }

                    MoreSectionAbout(showPrivacyAbout, onSectionItemClick)


                    if (showDeveloperMode) {
                        MoreSectionDeveloperMode(onSectionItemClick)
                    }
                }
            }

            // Confirming tracks the disconnect action and then calls onDisconnectClick without
            // clearing showDisconnectDialog. Only dismissing and the cancel button reset the flag.
            if (showDisconnectDialog) {
                BaseDialog(
                    title = stringResource(StringResources.disconnectDialogTitle),
                    message = stringResource(StringResources.disconnectDialogText),
                    onDismiss = { showDisconnectDialog = false },
                    primaryButtonLabel = stringResource(StringResources.disconnectDialogConfirm),
                    onPrimaryButtonClick = {
                        AnalyticsTracker.trackUserAction(context.getString(StringResources.disconnectUserAction))
                        onDisconnectClick()
                    },
                    secondaryButtonLabel = stringResource(StringResources.cancel),
                    onSecondaryButtonClick = { showDisconnectDialog = false },
                )
            }

            if (showResetDialog) {
                // The Boolean passed to onConfirm is logged as keepCred and then forwarded
                // unchanged. The dialog is hidden once the reset is confirmed.
                ResetDialog(
                    onDismiss = { showResetDialog = false },
                    onResetClick = {
                        AnalyticsTracker.trackUserAction(context.getString(StringResources.resetUserAction), "keepCred=$it")
                        onResetClick(it)
                        showResetDialog = false
                    },
                    onCancelClick = {
                        showResetDialog = false
                    },
                )
            }
        }
    }
}

/**
 * Fixed list of about rows in a set order. The privacy row is inserted just before the version row
 * only when showPrivacyAbout is true.
 */
@Composable
fun MoreSectionAbout(
    showPrivacyAbout: Boolean,
    onSectionItemClick: (SettingsItem) -> Unit,
) {
    MoreSectionHeader(stringResource(StringResources.aboutSectionTitle))
    MoreSectionItemRow(SettingsItem.APPLICATIONS, onSectionItemClick)
    MoreSectionItemRow(SettingsItem.NEED_HELP, onSectionItemClick)
    MoreSectionItemRow(SettingsItem.RATE_APP, onSectionItemClick)
    MoreSectionItemRow(SettingsItem.LICENCES, onSectionItemClick)
    MoreSectionItemRow(SettingsItem.LEGAL, onSectionItemClick)
    MoreSectionItemRow(SettingsItem.ABOUT_SECURITY, onSectionItemClick)
    if (showPrivacyAbout) {
        MoreSectionItemRow(SettingsItem.PRIVACY, onSectionItemClick)
    }
    MoreSectionItemRow(SettingsItem.VERSION, onSectionItemClick)

    Spacer(Modifier.height(Gen8Sizes.itemSpacing))
}

/**
 * Contents section
 */
@Composable
fun MoreSectionContents(
    itemsPerLine: Int,
    contentSectionItems: List<SettingsItem>,
    onSectionItemClick: (SettingsItem) -> Unit,
) {
    // Shares the grid with the TVI section, so the same positive step requirement applies. An
    // empty list renders only the header.
    MoreSectionItemGrid(
        header = stringResource(id = StringResources.contentSectionTitle),
        step = itemsPerLine,
        contentSectionItems = contentSectionItems,
        onSectionItemClick = onSectionItemClick,
    )
}

/**
 * Single-row section that MoreScreen composes only when isTviEnabled returns true.
 */
@Composable
fun MoreSectionDeveloperMode(onSectionItemClick: (SettingsItem) -> Unit) {
    MoreSectionHeader(stringResource(StringResources.developerModeTitle))
    MoreSectionItemRow(SettingsItem.DEVELOPER_MODE, onSectionItemClick)
    Spacer(Modifier.height(Gen8Sizes.itemSpacing))
}

/**
 * Shared title for every section. It fills the width and uses the theme's horizontal padding on
 * both sides, so it lines up with list rows and grid cards.
 */
@Composable
fun MoreSectionHeader(title: String) {
    Text(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Gen8ThemeValues.dimens.horizontalPadding,
                top = 18.dp,
                end = Gen8ThemeValues.dimens.horizontalPadding,
                bottom = Gen8Sizes.itemSpacing,
            ),
        style = MaterialTheme.typography.titleSmall,
    )
}

/**
 * One grid card. The click target is the background Image, so an item whose cardBackgroundResId is
 * null shows an empty card that does not react to taps.
 */
@Composable
fun MoreSectionItemCard(
    modifier: Modifier = Modifier,
    moreSectionItem: SettingsItem,
    onMoreSectionItemClick: (SettingsItem) -> Unit,
) {
    val context = LocalContext.current
    var showDialog by remember { mutableStateOf(false) }
    val onClick = {
        // Display dialog if feature is not available
        if (moreSectionItem.checkBackgroundRestricted && isBackgroundRestricted2(context)) {
            showDialog = true
        } else {
            onMoreSectionItemClick(moreSectionItem)
        }
    }
    // An aspect ratio of 1.78 gives a card close to 16:9 (16 / 9 ≈ 1.78), so its height follows
    // the width that the grid's weight assigns.
    Gen8Card(modifier = modifier.aspectRatio(1.78f)) {
        moreSectionItem.cardBackgroundResId?.let { cardBackgroundResId ->
            Image(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(onClick = onClick),
                painter = painterResource(id = cardBackgroundResId),
                contentDescription = stringResource(id = moreSectionItem.titleResId),
            )
        }
    }
    // The lambdas passed here for dismiss and open-settings both only clear showDialog.
    if (showDialog) {
        val hideDialog = { showDialog = false }
        BackgroundRestrictedDialog(
            modifier = Modifier.padding(Gen8Sizes.paddingS),
            onDismiss = hideDialog,
            onOpenSettings = hideDialog,
            shape = RoundedCornerShape(4.dp),
            colors = gen8ButtonColors(),
            tonalElevation = 4.dp,
        )
    }
}

/**
 * Section header followed by item cards laid out in rows of [step] cards
 */
@Composable
fun MoreSectionItemGrid(
    header: String,
    step: Int,
    contentSectionItems: List<SettingsItem>,
    onSectionItemClick: (SettingsItem) -> Unit,
) {
    MoreSectionHeader(header)
    // i takes the first index of each row: with 5 items and a step of 3 it takes 0 and then 3. A
    // step of zero or less makes Kotlin's step call throw IllegalArgumentException.
    for (i in contentSectionItems.indices step step) {
        Row(
            modifier = Modifier.padding(
                horizontal = Gen8ThemeValues.dimens.horizontalPadding,
                vertical = 0.dp,
            )
        ) {
            // j runs to the row's last index, capped at the list end. Because i is a multiple of
            // step, j % step is 0 only for the row's first card, so a gap precedes every other
            // card.
            for (j in i..minOf(i + step - 1, contentSectionItems.size - 1)) {
                if (j % step != 0) {
                    Spacer(modifier = Modifier.width(Gen8ThemeValues.dimens.gridGap))
                }
                MoreSectionItemCard(
                    modifier = Modifier.weight(1f),
                    moreSectionItem = contentSectionItems[j],
                    onMoreSectionItemClick = onSectionItemClick,
                )
            }
            // Add invisible fields to fill the gap
            repeat(step - 1 - (minOf(i + step - 1, contentSectionItems.size - 1) % step)) {
                // The filler count is step - 1 minus the last index's position in its row. For 5
                // items and a step of 3, row 0 ends at index 2 and adds 3 - 1 - 2 = 0 fillers. Row
                // 3 ends at index 4, and 4 % 3 = 1, so one gap and one weighted spacer are added
                // and the last card keeps the width of a full-row card.
                Spacer(modifier = Modifier.width(Gen8ThemeValues.dimens.gridGap))
                Spacer(modifier = Modifier.weight(1f))
            }
        }
        // A vertical gap follows every row, including the last.
        Spacer(modifier = Modifier.height(Gen8ThemeValues.dimens.gridGap))
    }
}

/**
 * The whole row is the click target and reports its own item. The weighted text pushes the chevron
 * to the end edge.
 */
@Composable
fun MoreSectionItemRow(
    sectionItem: SettingsItem,
    onSectionItemClick: (SettingsItem) -> Unit,

    ) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSectionItemClick(sectionItem) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            modifier = Modifier
                .weight(1F)
                .align(Alignment.CenterVertically)
                .padding(
                    horizontal = Gen8ThemeValues.dimens.horizontalPadding,
                    vertical = Gen8Sizes.itemSpacing,
                ),
            text = stringResource(sectionItem.titleResId),
            style = MaterialTheme.typography.bodyMedium,
        )

        Icon(
            painter = painterResource(id = Drawables.chevronRight),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(end = Gen8ThemeValues.dimens.horizontalPadding),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }
}

/**
 * The reset row ignores the item given to the row callback and calls onResetClick, which in
 * MoreScreen only opens the reset dialog. All other rows forward their item to onSectionItemClick,
 * and the recommendations row appears only when showRecommendations is true.
 */
@Composable
fun MoreSectionSettings(
    showRecommendations: Boolean,
    onSectionItemClick: (SettingsItem) -> Unit,
    onResetClick: () -> Unit,
) {
    MoreSectionHeader(stringResource(StringResources.settingsSectionTitle))


    MoreSectionItemRow(SettingsItem.FAVORITE_CHANNELS, onSectionItemClick)
    MoreSectionItemRow(SettingsItem.REMINDER_SETTINGS, onSectionItemClick)
    MoreSectionItemRow(SettingsItem.NOTIFICATIONS, onSectionItemClick)
    if (showRecommendations) {
        MoreSectionItemRow(SettingsItem.RECOMMENDATIONS, onSectionItemClick)
    }
    MoreSectionItemRow(SettingsItem.CONNECTED_DEVICES, onSectionItemClick)
    MoreSectionItemRow(SettingsItem.VIDEO_MODE, onSectionItemClick)
    MoreSectionItemRow(SettingsItem.THEME, onSectionItemClick)
    MoreSectionItemRow(SettingsItem.RESET, { onResetClick() })

    Spacer(Modifier.height(Gen8Sizes.itemSpacing))
}

/**
 * Section for special services (Subscriptions, ...)
 */
@Composable
fun MoreSectionTvi(
    itemsPerLine: Int,
    tviServiceAccess: TviServiceAccess,
    onTviSectionItemClick: (SettingsItem, TviServiceAccess) -> Unit,

    ) {
    // The TVI grid always lists these two items in this order, whatever the value of
    // tviServiceAccess.
    val items = listOf(
        SettingsItem.SHOP,
        SettingsItem.SUBSCRIBE_OPTIONS,
    )

    // The grid's single-argument callback is wrapped so each click also carries the access state
    // that this section was composed with.
    MoreSectionItemGrid(
        header = stringResource(id = StringResources.tviSectionTitle),
        step = itemsPerLine,
        contentSectionItems = items,
        onSectionItemClick = { item ->
            onTviSectionItemClick(item, tviServiceAccess)
        },
    )
}
