/*
 * Renders a help list of FAQ entries: HelpScreen gets HelpViewModel, observes its faqStateFlow,
 * and shows a loading indicator, an empty-state message or a lazy list depending on the state. In
 * the list, header entries become HelpHeader rows and every other entry goes through HelpEntry,
 * which passes taps to the caller's onHelpEntryClick. An analytics event is sent when the screen
 * enters composition. A top bar with back navigation is drawn only for TopBarState.WithTopAppBar.
 */
package help

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import app.activityhelper.AnalyticsTracker
import app.activityhelper.NetworkErrorHelper
import app.deeplink2.TopBarState
import app.glide.Drawables
import app.glide.StringResources
import com.dalrera.android.tv.faq.model.FaqEntry
import components.LoadingIndicator
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes

private val logger: Logger = LoggerFactory.getLogger("HelpScreen")

/**
 * One tappable full-width row: the entry's text on the left and a trailing icon. The whole row,
 * not just the text, triggers onClick with this entry.
 */
@Composable
private fun HelpEntry(
    entry: FaqEntry,
    onClick: (entry: FaqEntry) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick(entry) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only details and static entries carry text here; any other subtype falls to the else
        // branch and shows an empty label.
        val entryText = when (entry) {
            is FaqEntry.FaqDetailsEntry -> {
                entry.entryText
            }

            is FaqEntry.FaqStaticEntry -> {
                entry.entryText
            }

            else -> {
                ""
            }
        }
        // weight(1f) lets the text take all width left over after the icon, so long text wraps
        // instead of pushing the icon off-screen.
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = Gen8Sizes.spacingS, vertical = Gen8Sizes.itemSpacing),
            text = entryText,
            style = MaterialTheme.typography.bodyMedium,
        )
        // contentDescription is null, so accessibility services skip the icon.
        Icon(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(end = Gen8Sizes.spacingS),
            painter = painterResource(Drawables.helpEntryIcon),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }
}

@Composable
fun HelpScreen(
    screenType: TopBarState,
    onHelpEntryClick: (entry: FaqEntry) -> Unit,
) {
    // Obtain the view model
    val viewModel = viewModel<HelpViewModel>(factory = HelpViewModel.factory)
    val context = LocalContext.current
    // The Unit key makes this run once per entry into composition, not on every recomposition
    // caused by state changes.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackEvent(context.getString(StringResources.eventViewMoreHelp))
    }
    // Each new value emitted by the flow triggers recomposition, which re-runs the when below.
    val screenState by viewModel.faqStateFlow.collectAsState()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (screenType is TopBarState.WithTopAppBar) {
            topBarWithNavigation(
                title = stringResource(StringResources.helpTitle),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
        }
        when (screenState) {
            is FaqListScreenState.Loading -> {
                LoadingIndicator()
            }

            is FaqListScreenState.NoEntry -> {
                Box(contentAlignment = Alignment.TopStart, modifier = Modifier.fillMaxSize()) {
                    // The shown string id is picked by NetworkErrorHelper from the context, with
                    // noEntryMessage passed in alongside it.
                    Text(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(Gen8Sizes.paddingS),
                        text = stringResource(
                            NetworkErrorHelper.getErrorStringRes(
                                context,
                                StringResources.noEntryMessage
                            )
                        ),
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            is FaqListScreenState.Entries -> {
                LazyColumn(contentPadding = PaddingValues(vertical = Gen8Sizes.paddingXs)) {
                    // screenState is a delegated property, so Kotlin cannot smart-cast it inside
                    // the branch; the explicit cast is needed to reach entries.
                    val entries = (screenState as FaqListScreenState.Entries).entries
                    // Items are built by index, so each row reads entries[index] from this list.
                    items(
                        count = entries.size
                    ) { index: Int ->
                        val entry = entries[index]
                        // Header entries are rendered as section titles and take no click handler;
                        // every other entry type becomes a clickable HelpEntry.
                        when (entry) {
                            is FaqEntry.FaqHeaderEntry -> {
                                HelpHeader(
                                    title = entry.entryText
                                )
                            }
                            else -> {
                                HelpEntry(
                                    entry = entry,
                                    onClick = onHelpEntryClick,
                                )
                            }
                        }
                    }
                }
            }

            else -> {}
        }
    }
}
