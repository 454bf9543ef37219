/*
 * Builds a notification-settings screen in Jetpack Compose and registers it as a navigation
 * destination. NotificationsScreen reads one flag, isNotificationsEnabled, from
 * NotificationsViewModel. The flag picks the bold status word and chooses between an underlined
 * link row and a centered button. Both controls call cancelNotifications with the current Context.
 * notificationsScreen registers the screen under NOTIFICATIONS_ROUT and navigateToNotifications
 * opens that same route, so both depend on that constant.
 */
package notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.activityhelper.AnalyticsTracker
import app.extension.navigateIfNotCurrent
import app.glide.Drawables
import app.glide.StringResources
import components.Gen8Button
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues

@Composable
fun NotificationsScreen(onBackClick: () -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse one view model rather than creating a new one.
    val viewModel: NotificationsViewModel = viewModel()
    val context = LocalContext.current
    // Keyed on Unit, the effect runs once when the screen enters composition, not on
    // recompositions. The string is read through Context.getString because stringResource is
    // composable and cannot run inside the effect's coroutine.
    LaunchedEffect(Unit) {
        AnalyticsTracker.logInfo(context.getString(StringResources.tracking_view_more_notifications), null)
    }

    Column(modifier = Modifier) {
        topBarWithNavigation(
            title = stringResource(StringResources.more_notifications_title),
            onNavigationIconClick = onBackClick,
            Modifier.statusBarsPadding(),
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Gen8Sizes.paddingS,
                    vertical = Gen8Sizes.paddingXs,
                )
        ){
            Text(
                text = stringResource(StringResources.more_notifications_description),
                style = MaterialTheme.typography.bodyMedium
            )
            // The status line is one AnnotatedString: the label in normal weight, then a bold span
            // holding either the enabled or the disabled word.
            val annotatedText = buildAnnotatedString {
                append(stringResource(StringResources.more_notifications_status))
                withStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold)
                ){
                    if (viewModel.isNotificationsEnabled) {
                        append(stringResource(StringResources.more_notifications_status_enabled))
                    } else {
                        append(stringResource(StringResources.more_notifications_status_disabled))
                    }
                }
            }
            Text(
                text = annotatedText,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .padding(top = 16.dp),
            )

            // This is the same flag as the status text, so exactly one control appears: a
            // link-style row when it is true and a Gen8Button otherwise.
            if (viewModel.isNotificationsEnabled) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .clickable {
                            // The whole row, text and icon together, is the click target.
                            viewModel.cancelNotifications(context)
                        }
                ){
                    Text(
                        text = stringResource(StringResources.more_notifications_manage_link),
                        style = MaterialTheme.typography.labelLarge.copy(
                            textDecoration = TextDecoration.Underline
                        ),
                        color = Gen8ThemeValues.colors.brand
                    )
                    // contentDescription is null, so accessibility services read only the link
                    // text next to the icon.
                    Icon(
                        painter = painterResource(Drawables.ic_notifications_link),
                        contentDescription = null,
                        tint = Gen8ThemeValues.colors.brand
                    )
                }
            } else {
                // align is available here because the button sits inside the enclosing Column's
                // scope.
                Gen8Button(
                    onClick = {
                        viewModel.cancelNotifications(context)
                    },
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 16.dp),
                    text = stringResource(StringResources.more_notifications_manage_button),
                )
            }

        }
    }
}

/**
 * Hands the route constant to the imported navigateIfNotCurrent extension.
 */
fun NavController.navigateToNotifications() {
    navigateIfNotCurrent(NOTIFICATIONS_ROUT)
}

/**
 * The graph entry below and navigateToNotifications both use this string, so they stay in step.
 */
const val NOTIFICATIONS_ROUT = "more_notifications"

fun NavGraphBuilder.notificationsScreen (
    onBackClick:() -> Unit
) {
    // The destination takes no route arguments, and onBackClick is passed straight through, so the
    // caller decides what back does.
    composable(
        NOTIFICATIONS_ROUT
    ) {
        NotificationsScreen(
            onBackClick = onBackClick
        )
    }
}
