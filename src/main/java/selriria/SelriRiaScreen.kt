/*
 * Renders a screen that lists the subscribed options of the selected account line. On first
 * composition it logs a screen view and asks the view model to load, then redraws from the state
 * flow. The state picks one of three views: a loading indicator, a message with an optional retry,
 * or a grid of options. The grid and the message can each carry an access view anchored at the
 * bottom. Clicking that access view opens a line-picker dialog, and picking a line reloads the
 * list. Two navigation helpers register the route and navigate to it, using the same route string.
 */
package selriria

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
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
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.activityhelper.AnalyticsTracker
import app.deeplink2.ErrorMessage
import app.extension.getNbItemsPerRow
import app.extension.navigateIfNotCurrent
import app.glide.StringResources
import app.model2.RailLayout
import components.LoadingIndicator
import components.Gen8Button
import app.parc.error.TviSubscribedOption
import app.tvi.dialog.SelectLineDialogFragment
import app.tvi.dialog.SelectLineListener
import app.ui.tvi.TviServiceAccessAuthorizedView
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine
import com.welvelia.android.gen8.core.model.TviServiceAccess
import ui.common.Item169WithTitle
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues

@Composable
fun SelriRiaScreen(
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
) {
    // The factory is used only on first creation; the view model stays tied to the current
    // ViewModelStoreOwner, so recomposition reuses the same instance.
    val viewModel: SelriRiaViewModel = viewModel(factory = SelriRiaViewModel.factory)
    val context = LocalContext.current
    // The cast requires the composition to be hosted directly by an AppCompatActivity; any other
    // context type throws ClassCastException here.
    val activity = LocalContext.current as AppCompatActivity
    val fragmentManager = activity.supportFragmentManager

    // The Unit key runs this once each time the screen enters composition, not on recomposition,
    // so returning to the destination tracks and loads again.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackScreen(context.getString(StringResources.screenViewTviSelriRia))
        viewModel.loadSelriRia(context)
    }

    // Each emission from the state flow recomposes the content below with the new state.
    val uiState by viewModel.state.collectAsState()

    Column {
        topBarWithNavigation(
            title = stringResource(StringResources.tviSelriRiaTitle),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding(),
        )

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            SelriRiaView(
                windowSizeClass = windowSizeClass,
                uiState = uiState,
                onRetryClick = {
                    viewModel.loadSelriRia(context)
                },
                onSelectLineClick = {
                    val params = SelectLineDialogFragment.newInstance(
                        it.accountData,
                        it.allAuthorizedAccountLines,
                        it.selectedAccountLine
                    )
                    params.listener = object : SelectLineListener {
                        // The chosen account and line passed in here are not forwarded; the reload
                        // only calls loadSelriRia(context).
                        override fun onSelected(
                            accountData: AccountData,
                            accountLine: AccountLine,
                        ) {
                            viewModel.loadSelriRia(context)
                        }
                    }
                    params.show(
                        fragmentManager, "SelriRiaScreen"
                    )
                },
            )
        }
    }
}

/**
 * This route string must match the one registered in selriRiaScreen, or navigation finds
 * no destination.
 */
fun NavController.navigateToSelriRia() {
    // Does nothing when this route is already the current destination.
    this.navigateIfNotCurrent("tvi_subscribed_options")
}

fun NavGraphBuilder.selriRiaScreen(
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
) {
    // The route string here and in navigateToSelriRia must stay identical.
    composable(route = "tvi_subscribed_options") {
        SelriRiaScreen(windowSizeClass = windowSizeClass, onBackClick = onBackClick)
    }
}

@Composable
internal fun BoxScope.SelriRiaView(
    windowSizeClass: WindowSizeClass,
    uiState: SelriRiaState,
    onRetryClick: () -> Unit,
    onSelectLineClick: (TviServiceAccess.Authorized) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The else branch draws nothing for any other SelriRiaState subtype.
    when (uiState) {
        is SelriRiaState.Loading -> {
            LoadingIndicator()
        }

        is SelriRiaState.NoSubscribedOption,
        -> {
            NoSelriRiaView(
                errorMessage = uiState.errorMessage,
                onRetryClick = onRetryClick
            )

            // A null access value leaves only the message on screen.
            uiState.tviServiceAccessAuthorized?.let {
                TviServiceAccessAuthorizedView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                    tviServiceAccessAuthorized = it,
                    onClick = onSelectLineClick
                )
            }
        }

        is SelriRiaState.HasSelriRia -> {
            // Keying remember on windowSizeClass recomputes the column count when the size class
            // changes, and keeps it stable across other recompositions.
            val nbItemsPerRow = remember(windowSizeClass) {
                derivedStateOf {
                    RailLayout.RAIL_16_9.getNbItemsPerRow(windowSizeClass)
                }
            }

            val padding = Gen8ThemeValues.dimens.run {
                val horizontalPadding = paddingStart
                val topPadding = paddingTop
                // The bottom inset reserves room for the access view anchored below the grid, so
                // the last row can scroll clear of it. For example, a 48dp button height and a
                // 16dp top padding give a 64dp bottom padding.
                val bottomPadding = Gen8Sizes.buttonHeight + topPadding
                PaddingValues(
                    start = horizontalPadding,
                    top = topPadding,
                    end = horizontalPadding,
                    bottom = bottomPadding
                )
            }

            // The same spacing applies between columns and between rows.
            val spacing = Arrangement.spacedBy(
                Gen8ThemeValues.dimens.paddingEnd,
            )

            LazyVerticalGrid(
                columns = GridCells.Fixed(nbItemsPerRow.value),
                modifier = modifier,
                contentPadding = padding,
                horizontalArrangement = spacing,
                verticalArrangement = spacing,

                ) {
                // Joining the index with the code gives distinct keys even when two options share
                // a code. A lazy grid requires unique keys and throws on duplicates.
                items(
                    count = uiState.selriRia.size,
                    key = { "$it-${uiState.selriRia[it].code}" },
                ) { index ->
                    val subscribedOption = uiState.selriRia[index]
                    SubscribedOptionView(subscribedOption)
                }
                // The span equals the column count, so this item always starts a new row and fills
                // it, whatever the column count is.
                item(
                    span = {
                        // Insert single item that takes the whole row size to respect the grid layout
                        GridItemSpan(nbItemsPerRow.value)
                    },
                ) {
                    UnsubscribeView()
                }
            }

            // This is declared after the grid inside the same Box, so it draws on top of the
            // grid's bottom edge.
            TviServiceAccessAuthorizedView(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                tviServiceAccessAuthorized = uiState.tviServiceAccessAuthorized,
                onClick = onSelectLineClick
            )
        }

        else -> {}
    }
}

@Composable
fun NoSelriRiaView(
    modifier: Modifier = Modifier,
    errorMessage: ErrorMessage,
    onRetryClick: () -> Unit,
) {
    // The caller's modifier is extended with fillMaxSize, so the message centres in the whole
    // area.
    Box(modifier = modifier.fillMaxSize()) {
        Text(
            text = stringResource(errorMessage.messageId),
            modifier = Modifier
                .align(Alignment.Center)
                .padding(Gen8Sizes.paddingS),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )

        // The retry button appears only when the error message allows it; otherwise the user has
        // no way to trigger a reload from this view.
        if (errorMessage.showRetryButton) {
            Gen8Button(
                text = stringResource(StringResources.retry),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = Gen8Sizes.spacingXl),
                onClick = onRetryClick,
            )
        }
    }
}

@Composable
fun UnsubscribeView() {
    // Spans a full grid row, so the text centres across the whole grid width.
    Text(
        modifier = Modifier
            .padding(horizontal = Gen8Sizes.paddingS)
            .padding(
                top = Gen8Sizes.spacingL,
                bottom = Gen8Sizes.paddingS
            ),
        text = stringResource(StringResources.tviUnsubscribeInfo),
        style = MaterialTheme.typography.titleSmall,
        textAlign = TextAlign.Center
    )
}

@Composable
fun SubscribedOptionView(
    option: TviSubscribedOption,
) {
    // Progress is null and the click lambda is empty, so the tile has no progress value and does
    // nothing when clicked.
    Item169WithTitle(
        multiline = true,
        title = option.name,
        imageUrl = option.smallPicUrl,
        progress = null
    ) { }
}
