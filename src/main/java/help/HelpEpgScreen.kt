/*
 * Shows the EPG help screen: it logs a view event once, draws an optional top bar, fixed header
 * and description texts, the current EPG status text from the view model, and an update button.
 * The status text is observed from LiveData, so the screen recomposes when the view model posts a
 * new title. The button asks the view model to refresh and logs the action.
 */
package help

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.deeplink2.TopBarState
import app.glide.StringResources
import ui.common.topBarWithNavigation
import app.activityhelper.AnalyticsTracker

@Composable
fun HelpEpgScreen(screenType: TopBarState) {
    // The factory builds the view model, which is scoped to the current ViewModelStoreOwner so it
    // outlives recompositions of this screen.
    val helpViewModel: HelpViewModel = viewModel(factory = HelpViewModel.factory)
    val context: Context = LocalContext.current

    // Keyed on Unit, so the view event is logged once per entry into composition rather than on
    // every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackEvent(context.getString(StringResources.helpEpgViewEvent))
    }

    val epgTitle by helpViewModel.epgTitle.observeAsState()
    var updatingEpg = helpViewModel.isEpgLoading
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the WithTopAppBar variant gets a bar, and it supplies the back handler.
        if (screenType is TopBarState.WithTopAppBar) {
            topBarWithNavigation(
                title = stringResource(StringResources.helpEpgTitle),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
        }

        HelpHeader(stringResource(StringResources.helpEpgHeader))
        HelpDescription(stringResource(StringResources.helpEpgDescription))

        // Falls back to the default text when the EPG title is missing or empty
        HelpDescription(epgTitle?.ifEmpty { null } ?: stringResource(StringResources.helpEpgDefaultStatus))
        // Disabled while the view model reports loading, so another update cannot be requested
        // until the current one ends.
        HelpButton(stringResource(StringResources.helpEpgUpdateButton), enabled = !updatingEpg) {
            helpViewModel.updateEpgCompose()
            AnalyticsTracker.trackAction(context.getString(StringResources.helpForceUpdateEpgAction))
        }
    }
}
