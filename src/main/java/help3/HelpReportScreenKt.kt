/*
 * Draws a help screen that records an analytics view event, optionally shows a top bar, then shows
 * a justified description and a full-width button that hands the tap to the caller's
 * onReportClick. Through screenType, the caller decides whether the bar appears and supplies its
 * back action. The screen itself keeps no state.
 */
package help3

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

import app.activityhelper.AnalyticsTracker
import app.deeplink2.TopBarState
import app.glide.StringResources

import components.Gen8Button

import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes

@Composable
fun HelpReportScreen(
    screenType: TopBarState,
    onReportClick: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on Unit, the effect runs once when the screen enters composition and not on
    // recomposition. The view event is therefore tracked once per visit rather than on each
    // redraw.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackEvent(context.getString(StringResources.eventViewMoreReport))
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The type check smart-casts screenType so that onBackClick can be read. Any other state
        // gets no bar and no back navigation from this screen.
        if (screenType is TopBarState.WithTopAppBar) {
            topBarWithNavigation(
                title = stringResource(StringResources.helpReportLabel),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding(),
            )
        }
        Text(
            text = stringResource(StringResources.helpReportDescription),
            modifier = Modifier.padding(Gen8Sizes.instance.paddingS),
            textAlign = TextAlign.Justify,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The button reuses the same label string as the top bar title, and it shares the paddingS
        // spacing used by the description.
        Gen8Button(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Gen8Sizes.instance.paddingS),
            onClick = onReportClick,
            text = stringResource(StringResources.helpReportLabel)
        )
    }
}
