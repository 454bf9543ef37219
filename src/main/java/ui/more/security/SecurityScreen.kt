/*
 * Renders a scrollable security information screen and registers it as a navigation destination.
 * SecurityScreen gets a SecurityViewModel through its shared factory and logs a view event once on
 * entry. It then lays out a top bar, a text that embeds the short brand name from the
 * application's restricted mode provider, and a tappable link row. Tapping the row asks the view
 * model for the configured security URL and hands it to the caller's onUrlClick, so opening the
 * URL is left to the caller.
 */
package ui.more.security

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import com.welvelia.android.gen8.core.Gen8Application
import app.activityhelper.AnalyticsTracker
import app.extension.navigateIfNotCurrent
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues
import app.glide.Drawables
import app.glide.StringResources

@Composable
fun SecurityScreen(
        onUrlClick: (String) -> Unit,
        onBackClick: () -> Unit
) {
    // The view model is scoped to the current ViewModelStoreOwner, which is the back stack entry
    // when shown through securityDestination, so it survives recomposition and configuration
    // changes; the factory needs the application in the creation extras.
    val viewModel = viewModel<SecurityViewModel>(factory = SecurityViewModel.getFactory())

    val context = LocalContext.current

    // Tracks the screen view once when the screen enters the composition.
    LaunchedEffect(key1 = Unit) {
        AnalyticsTracker.trackContentAction(context.getString(StringResources.eventViewMoreSecurity), null)
    }

    Column {
        topBarWithNavigation(
                title = stringResource(StringResources.moreSecurityTitle),
                onNavigationIconClick = onBackClick,
                modifier = Modifier.statusBarsPadding()
        )

        Column(
                modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .fillMaxWidth()
        ) {
            Text(
                    text = stringResource(StringResources.securityInfoTitle),
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier
                            .padding(horizontal = Gen8Sizes.instance.paddingS)
                            .padding(top = 28.dp, bottom = 10.dp)
            )

            // The body string is a format resource whose one argument is the short brand name,
            // resolved again on each recomposition of this text.
            Text(
                    text = stringResource(
                            StringResources.securityInfoText,
                            (context.applicationContext as Gen8Application).getRestrictedModeProvider().getBrandNameShort(context)
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                            .padding(horizontal = Gen8Sizes.instance.paddingS)
                            .padding(top = 4.dp)
            )

            Divider(
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 28.dp)
            )

            Text(
                    text = stringResource(StringResources.securityLinkSectionTitle),
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier
                            .padding(horizontal = Gen8Sizes.instance.paddingS)
                            .padding(top = 28.dp, bottom = 10.dp)
            )

            // The whole row, label and icon together, is the click target; the URL is read from
            // the view model at click time rather than at composition, so it reflects the
            // configuration at that moment, and the 80.dp bottom padding leaves space below the
            // last item when scrolled.
            Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                            .padding(horizontal = Gen8Sizes.instance.paddingS)
                            .padding(top = 4.dp, bottom = 80.dp)
                            .clickable { onUrlClick(viewModel.getSecurityUrl()) }
            ) {
                // One brand color is shared by the label and the icon so the row reads as a single
                // link.
                val linkColor = Gen8ThemeValues.instance.colors.brand

                // weight(1f) lets the label take the remaining width, which pushes the icon to the
                // end of the row.
                Text(
                        text = stringResource(StringResources.securityLinkLabel),
                        style = MaterialTheme.typography.labelLarge.copy(textDecoration = TextDecoration.Underline),
                        color = linkColor,
                        modifier = Modifier.weight(1f)
                )
                // contentDescription is null because the icon only decorates the label next to it,
                // which carries the text.
                Icon(
                        painter = painterResource(id = Drawables.linkIcon),
                        contentDescription = null,
                        tint = linkColor
                )
            }
        }
    }
}

fun NavController.navigateToSecurity() {
    // Uses the same route literal that securityDestination registers; changing one without the
    // other leaves this call pointing at no destination.
    this.navigateIfNotCurrent("more_security")
}

/**
 * The callbacks pass straight through, so back handling and URL opening are decided by whoever
 * builds the graph.
 */
fun NavGraphBuilder.securityDestination(
        onUrlClick: (String) -> Unit,
        onBackClick: () -> Unit
) {
    composable(
            route = "more_security"
    ) {
        SecurityScreen(onUrlClick, onBackClick)
    }
}
