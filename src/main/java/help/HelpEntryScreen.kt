/*
 * Shows a single FAQ entry chosen by key, with an optional top bar above it. On first composition
 * it logs an analytics event and asks HelpViewModel to load the entry. The view model's state flow
 * then drives what is drawn: a loading indicator, an error message, or a list of the entry's
 * details. Any other state draws nothing. Button details hand their URL back to the caller through
 * onButtonClick rather than opening it here.
 */
package help

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel

import app.activityhelper.AnalyticsTracker
import app.activityhelper.NetworkErrorHelper
import app.deeplink2.TopBarState
import app.glide.StringResources
import components.LoadingIndicator

import com.dalrera.android.tv.faq.model.FaqDetails
import com.dalrera.android.tv.faq.model.FaqEntry

import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes

/**
 * The key selects the FAQ entry to load and is also sent as the analytics value. screenType
 * decides whether a top bar with a back action is drawn.
 */
@Composable
fun HelpEntryScreen(key: String, screenType: TopBarState, onButtonClick: (String) -> Unit) {
    // The view model is scoped to the current ViewModelStoreOwner, so it survives recomposition
    // and configuration changes.
    val helpViewModel: HelpViewModel = viewModel(factory = HelpViewModel.factory)
    // Each new emission from countsFlow recomposes the screen with the latest
    // FaqDetailScreenState.
    val currentUiState by helpViewModel.countsFlow.collectAsState()
    val context = LocalContext.current

    // Report the screen view and load the requested FAQ entry once
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackKeyEvent(
            context.getString(StringResources.analyticsViewMoreHelpDetails),
            key
        )
        // The call sits inside LaunchedEffect(Unit), so a recomposition with a different key does
        // not reload the entry.
        helpViewModel.setCurrentFaqEntry(key)
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the WithTopAppBar variant carries onBackClick. Any other TopBarState shows the
        // content with no top bar.
        if (screenType is TopBarState.WithTopAppBar) {
            topBarWithNavigation(
                stringResource(StringResources.helpTitle),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
        }
        when (currentUiState) {
            is FaqDetailScreenState.Loading -> LoadingIndicator()

            is FaqDetailScreenState.NoEntry -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The error string's resource id comes from NetworkErrorHelper, which is given
                    // the context and faqEntryErrorMessage. Modifier.align(Center) overrides the
                    // Box's TopStart alignment for this text.
                    Text(
                        stringResource(
                            NetworkErrorHelper.getErrorStringRes(
                                context,
                                StringResources.faqEntryErrorMessage
                            )
                        ),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(Gen8Sizes.instance.paddingS),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            is FaqDetailScreenState.Entry -> {
                // currentUiState is a delegated property, so Kotlin cannot smart-cast it and the
                // explicit cast is required.
                val entry = (currentUiState as FaqDetailScreenState.Entry).entry

                LazyColumn(
                    contentPadding = PaddingValues(
                        vertical = Gen8Sizes.instance.paddingXs
                    )
                ) {
                    // Details are drawn by index in list order. Title, button and description each
                    // map to their own composable, and any other FaqDetails type takes up no
                    // space.
                    items(entry.details.size) { index ->
                        when (val detail = entry.details[index]) {
                            is FaqDetails.FaqDetailsTitle -> HelpHeader(detail.text)
                            is FaqDetails.FaqDetailsButton -> HelpButton(detail.text, onClick = {
                                onButtonClick(detail.url)
                            })
                            is FaqDetails.FaqDetailsDescription -> HelpDescription(detail.text)
                            else -> {}
                        }
                    }
                }

            }

            else -> {}
        }
    }
}
