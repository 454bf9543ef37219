/*
 * Renders cast help as a column of an optional top bar, header and description, and logs one
 * analytics event on entering composition.
 */
package help

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.activityhelper.AnalyticsTracker
import app.deeplink2.TopBarState
import app.glide.StringResources
import ui.common.topBarWithNavigation

@Composable
fun HelpCastScreen(screenType: TopBarState) {
    val context = LocalContext.current
    // Keyed on Unit, this runs once per entry into composition, so recomposition does not repeat
    // the event.
    LaunchedEffect(Unit) {
        // Resolved via context because stringResource is composable and cannot be called inside
        // this coroutine.
        val analyticsString = context.getString(StringResources.moreHelpCast)
        AnalyticsTracker.trackLinesAuthorizedWorkaround(analyticsString)
    }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Only WithTopAppBar draws a bar, wiring its onBackClick to the navigation icon; other
        // states show header and description only.
        if (screenType is TopBarState.WithTopAppBar) {
            topBarWithNavigation(
                title = stringResource(id = StringResources.helpTitle),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
        }

        // help header
        HelpHeader(title = stringResource(id = StringResources.helpHeader))

        // help description
        HelpDescription(
            description = stringResource(id = StringResources.helpDescription),
            textAlign = TextAlign.Start
        )
    }
}
