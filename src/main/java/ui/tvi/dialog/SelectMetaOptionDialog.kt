/*
 * Looks up meta options for a channel, shows them in a dialog, and reports the user's choice or
 * navigation request through callbacks. SelectMetaOptionDialog owns the view model: it starts one
 * lookup when first composed and repeats the same lookup on retry, then passes the collected
 * OptionState down. SelectMetaOptionView is stateless and maps each state to a spinner, a message
 * with a button, or a horizontal row of option cards. It places the authorized access banner at
 * the bottom of the same box whenever that state carries one. NoOptionView and the width helper
 * are the building blocks for the message and card layouts.
 */
package ui.tvi.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.R
import app.activityhelper.AnalyticsTracker
import app.catalog2.computeCatalogItemWidth
import app.catalog2.MetaOptionItemView
import app.ui.tvi.TviServiceAccessAuthorizedView
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.welvelia.android.gen8.core.model.TviServiceAccess
import components.Gen8Button
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues

/**
 * Loads options by si code when one is given, otherwise by channel EPG ids. It also records a
 * screen view and hands the collected state to SelectMetaOptionView.
 */
@Composable
fun SelectMetaOptionDialog(
    channelEpgIds: List<String>,
    siCode: String?,
    onGoToTviClick: () -> Unit,
    onMetaOptionClick: (TviServiceAccess.Authorized, TviMetaOption) -> Unit
) {
    // The view model is scoped to the nearest ViewModelStoreOwner, so the same instance and its
    // loaded options survive recomposition.
    val vm: SelectMetaOptionDialogViewModel = viewModel(factory = SelectMetaOptionDialogViewModel.FACTORY)
    // Collecting a StateFlow needs no initial value, and each new state recomposes the view below.
    val optionsOrError by vm.options.collectAsState()
    val context = LocalContext.current

    // Keyed on Unit, this runs once when the dialog enters composition; later changes to siCode or
    // channelEpgIds do not start a new lookup.
    LaunchedEffect(Unit) {
        // A non-null siCode takes precedence, and channelEpgIds are ignored in that case.
        if (siCode != null) {
            vm.findOptionsBySiCode(context, siCode)
        } else {
            vm.findOptionsByChannelEpgId(context, channelEpgIds)
        }

        // The screen view is tracked once per entry into composition, not on retries.
        AnalyticsTracker.trackScreenView(context.getString(R.string.view_tvi_channel_options))
    }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            modifier = Modifier
                .padding(
                    horizontal = Gen8Sizes.instance.paddingS,
                    vertical = Gen8Sizes.instance.paddingS
                ),
            text = stringResource(R.string.select_meta_option_title),
            style = MaterialTheme.typography.titleSmall
        )

        // Retry repeats the same siCode-or-channel choice as the initial load, so both query the
        // same source.
        SelectMetaOptionView(optionsOrError, onRetryClick = {
            if (siCode != null) {
                vm.findOptionsBySiCode(context, siCode)
            } else {
                vm.findOptionsByChannelEpgId(context, channelEpgIds)
            }
        }, onGoToTviClick = onGoToTviClick, onMetaOptionClick)
    }

}

@Composable
fun SelectMetaOptionView(
    uiState: OptionState,
    onRetryClick: () -> Unit,
    onGoToTviClick: () -> Unit,
    onMetaOptionClick: (TviServiceAccess.Authorized, TviMetaOption) -> Unit
) {
    // The constraints scope supplies maxWidth for sizing the option cards, and the box lets the
    // access banner be aligned to its bottom edge over the other content.
    BoxWithConstraints() {
        when (uiState) {
            is OptionState.Idle -> {
                // wrapContentSize centres the spinner within the full available width.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentSize(Alignment.Center)
                        .padding(vertical = Gen8Sizes.instance.paddingXs),
                    contentAlignment = Alignment.TopStart
                ) {
                    CircularProgressIndicator()
                }
            }
            is OptionState.NoOption -> {
                // In this state the button does not retry: its click goes to onGoToTviClick.
                NoOptionView(modifier = Modifier
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = Gen8Sizes.instance.paddingXs
                    ),
                    label = stringResource(id = R.string.select_meta_option_no_option),
                    buttonLabel = stringResource(id = R.string.select_meta_option_go_to_tvi),
                    onRetryClick = onGoToTviClick)

                // The banner is drawn only when the state carries an authorized access.
                uiState.tviServiceAccessAuthorized?.let {
                    TviServiceAccessAuthorizedView(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter),
                        tviServiceAccessAuthorized = it,
                        switchable = false
                    )
                }
            }
            is OptionState.Error -> {
                // Both the message text and the presence of a retry button come from the error
                // message.
                NoOptionView(
                    modifier = Modifier
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = Gen8Sizes.instance.paddingXs
                    ),
                    label = stringResource(id = uiState.errorMessage.messageId),
                    buttonLabel = if (uiState.errorMessage.showRetryButton)
                        stringResource(id = R.string.select_meta_option_retry)
                    else null,
                    onRetryClick = {
                        // Retry only when the error offers a button
                        if (uiState.errorMessage.showRetryButton) {
                            onRetryClick()
                        }
                    }
                )

                uiState.tviServiceAccessAuthorized?.let {
                    TviServiceAccessAuthorizedView(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter),
                        tviServiceAccessAuthorized = it,
                        switchable = false
                    )
                }

            }
            is OptionState.HasOption -> {
                // this.maxWidth reads the width from the BoxWithConstraints scope, and the
                // suppression keeps the explicit receiver.
                @Suppress("RemoveRedundantQualifierName")
                val screenWidth = this.maxWidth
                // For example, a width under the compact breakpoint gets a ratio of 1.5 and a
                // wider one gets 2.5, before computeCatalogItemWidth turns it into a card width.
                val itemWidth = computeSelectMetaOptionItemWidth(screenWidth)

                LazyRow(
                    modifier = Modifier
                        .padding(
                            bottom = Gen8Sizes.instance.paddingS + Gen8Sizes.instance.paddingXs
                        ),
                    contentPadding = PaddingValues(horizontal = Gen8Sizes.instance.paddingS),
                    horizontalArrangement = Arrangement.spacedBy(
                        Gen8Sizes.instance.itemSpacing
                    )
                ) {
                    // The key joins position and id so that repeated ids still get distinct keys.
                    // For example, two options with id "a" at positions 0 and 3 become "0-a" and
                    // "3-a".
                    itemsIndexed(
                        items = uiState.options,
                        key = { index, metaOption -> "$index-${metaOption.id}" }
                    ) { _, option ->
                        MetaOptionItemView(
                            modifier = Modifier.width(itemWidth),
                            metaOption = option,
                            onClick = {
                                onMetaOptionClick(uiState.tviServiceAccessAuthorized, option)
                            }
                        )
                    }
                }

                // Here the authorized access is read without a null check; the same value is
                // passed to onMetaOptionClick with the tapped option.
                TviServiceAccessAuthorizedView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                    tviServiceAccessAuthorized = uiState.tviServiceAccessAuthorized,
                    switchable = false
                )
            }
        }
    }
}

/**
 * Shows a centred message, optionally followed by a button that calls onRetryClick.
 */
@Composable
fun NoOptionView(
    modifier: Modifier = Modifier,
    label: String,
    buttonLabel: String?,
    onRetryClick: () -> Unit = {}
) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Text(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(
                    Gen8Sizes.instance.paddingS
                ),
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
        // With a null label no button is drawn, so onRetryClick can never be triggered.
        if (buttonLabel != null) {
            Gen8Button(modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = Gen8Sizes.instance.paddingS
                ),
                onClick = { onRetryClick() },
                text = buttonLabel)
        }
    }
}

/**
 * Chooses a width ratio from the available width and delegates the size calculation to
 * computeCatalogItemWidth.
 */
@Composable
fun computeSelectMetaOptionItemWidth(screenWidth: Dp): Dp {
    // The comparison is strict, so a width exactly at the breakpoint gets the 2.5 ratio.
    val ratio = if (screenWidth < Gen8Sizes.instance.compactWidthBreakpoint) 1.5f else 2.5f
    return computeCatalogItemWidth(screenWidth, ratio)
}
