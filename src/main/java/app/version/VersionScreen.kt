/*
 * Shows a fixed version screen: a top bar with a back action above one centred text built from the
 * app name, the view model's version and year, and a rights string. addVersionScreen registers the
 * screen under the route "more_version", and navigateToVersion navigates to that same literal, so
 * the two strings must stay equal. An analytics event is sent once each time the screen enters
 * composition.
 */
package app.version

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.extension.navigateIfNotCurrent
import app.activityhelper.AnalyticsTracker
import app.glide.StringResources
import ui.common.topBarWithNavigation

@Composable
fun VersionScreen(
    onBackClick: () -> Unit,
) {
    // The factory gets the application from creation extras, and the instance is kept by the
    // current view model store owner, so recomposition does not create a new one.
    val versionViewModel: VersionViewModel = viewModel(factory = VersionViewModel.Factory)
    val context: Context = LocalContext.current

    // Keyed on Unit, the effect runs once per entry into composition, not on every recomposition;
    // leaving the screen and coming back fires the event again.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackEvent(context.getString(StringResources.eventViewMoreVersion))
    }
    val stringName: String = stringResource(StringResources.appName)
    val stringRights: String = stringResource(StringResources.rights)
    val version = versionViewModel.appVersion
    val year = versionViewModel.year
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        topBarWithNavigation(
            title = stringResource(StringResources.versionTitle),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding(),
        )
        // The description resource is formatted with four arguments in this order: name, version,
        // year, rights. Its placeholders must follow the same order.
        Text(
            text = stringResource(StringResources.versionDescription, stringName, version, year, stringRights),
            modifier = Modifier
                .fillMaxWidth()
                .padding(all = 10.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Does nothing when "more_version" is already the current route, which avoids stacking duplicate
 * copies of this screen.
 */
fun NavController.navigateToVersion() = navigateIfNotCurrent("more_version")

fun NavGraphBuilder.addVersionScreen(
    onBackClick: () -> Unit
) {
    composable("more_version") {
        VersionScreen(onBackClick = onBackClick)
    }
}
