/*
 * Shows how many channels and replay stores are available or in option, with a button to refresh
 * them. HelpChannelScreen observes HelpViewModel's numberOfChannels LiveData as Compose state and
 * lays out the shared help header, description and button composables. While that value is null,
 * each count section shows a spinner; once it arrives, both sections show its four counts. The
 * update button asks the view model to refresh and logs an analytics event.
 */
package help

import androidx.annotation.PluralsRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.activityhelper.AnalyticsTracker
import app.deeplink2.TopBarState
import app.glide.PluralsIds
import app.glide.StringResources
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes

/**
 * The count is passed twice, once to pick the plural form and once as the format argument, so in
 * English 1 can take the singular string and 3 the plural, each showing its number.
 */
@Composable
private fun ChannelCountView(
    @PluralsRes id: Int,
    count: Int,
) = Text(
    text = pluralStringResource(id, count, count),
    modifier = Modifier.padding(horizontal = Gen8Sizes.paddingS, vertical = 0.dp),
    style = MaterialTheme.typography.bodyMedium,
)

@Composable
fun HelpChannelScreen(
    screenType: TopBarState,
) {
    val helpViewModel: HelpViewModel = viewModel(factory = HelpViewModel.factory)
    val context = LocalContext.current
    val isLoading = helpViewModel.isChannelsLoading
    
    // In Compose, we observe LiveData as State
    val channelsCount by helpViewModel.numberOfChannels.observeAsState()

    // Keyed on Unit, the screen-view event is sent once when the screen enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackHelpServiceList(context.getString(StringResources.helpServiceListScreenName))
    }

    // Layout structure
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
    ) {
        // Handle Top App Bar if needed
        if (screenType is TopBarState.WithTopAppBar) {
            // Only the WithTopAppBar variant carries onBackClick, so the bar is drawn only in that
            // case.
            topBarWithNavigation(
                stringResource(StringResources.helpChannelTitle),
                screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
        }
        HelpHeader(stringResource(StringResources.helpChannelHeader))
        HelpDescription(stringResource(StringResources.helpChannelDescription))
        
        HelpHeader(stringResource(StringResources.helpChannelsCountHeader), MaterialTheme.typography.labelLarge)
        // A null value means the counts have not arrived yet, so the spinner takes their place.
        channelsCount?.let {
            ChannelCountView(PluralsIds.availableCount, it.channelsAvailableCount)
            ChannelCountView(PluralsIds.inOptionCount, it.channelsInOptionCount)
        } ?: CircularProgressIndicator(
            modifier = Modifier.padding(horizontal = Gen8Sizes.paddingS, vertical = 0.dp)
        )
        
        HelpHeader(stringResource(StringResources.helpStoresCountHeader), MaterialTheme.typography.labelLarge)
        // Reads the same observed object as the channel section, so both sections switch from
        // spinner to counts together.
        channelsCount?.let {
            ChannelCountView(PluralsIds.availableCount, it.replayStoresAvailableCount)
            ChannelCountView(PluralsIds.inOptionCount, it.replayStoresInOptionCount)
        } ?: CircularProgressIndicator(
            modifier = Modifier.padding(horizontal = Gen8Sizes.paddingS, vertical = 0.dp)
        )
        
        // The button is disabled while isLoading is true; each click starts the refresh and then
        // logs the force-update event.
        HelpButton(
            label = stringResource(StringResources.helpUpdateButtonLabel),
            enabled = !isLoading,
            onClick = {
                helpViewModel.updateChannelsAndStores()
                AnalyticsTracker.trackForceUpdate(context.getString(StringResources.forceUpdatePdsStoresEvent))
            }
        )
    }
}
