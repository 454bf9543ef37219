package moreapps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.extension.navigateIfNotCurrent
import app.glide.StringResources
import app.ui.ApplicationView
import ui.common.topBarWithNavigation

/**
 * Entry point to display More Apps application list
 *
 * @param onBackClick called when back button is clicked in the screen
 */
@Composable
fun ApplicationScreen(onBackClick: () -> Unit) {
    Gen8ApplicationTheme {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Only the top bar is padded below the status bar; the content underneath is not.
            topBarWithNavigation(stringResource(StringResources.moreAppsTitle), onBackClick, modifier = Modifier.statusBarsPadding())
            ApplicationView(stringResource(StringResources.moreAppsContent))
        }
    }
}

/**
 * Main entry to display More Apps application list.
 *
 * @param onBackClick called when back button is clicked in the screen
 */
fun NavGraphBuilder.applicationScreen(onBackClick: () -> Unit) {
    // This route string must match the one used by navigateToApplications.
    composable("more_apps") {
        ApplicationScreen(onBackClick)
    }
}

/**
 * Entry point to navigate to More Apps application list
 */
fun NavController.navigateToApplications() {
    // Must use the same route string as applicationScreen registers.
    navigateIfNotCurrent("more_apps")
}
