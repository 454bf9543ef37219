/*
 * Wires the More tab into Compose navigation: moreGraph registers a nested graph whose start
 * screen is MoreScreen, navigateToMore opens that graph, and navigateToSection turns a chosen
 * SettingsItem into a jump to its screen. The click callbacks pass straight through to MoreScreen,
 * and destinations added by nestedGraphs live inside the same graph.
 */
package more

import android.app.Activity
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import moreapps.navigateToApplications
import app.channels.navigateToFavoriteChannels
import com.welvelia.android.gen8.core.model.TviServiceAccess
import app.state2.TopLevelDestination
import developermode.navigateToDeveloperMode
import devices.navigateToConnectedDevices
import app.download2.navigateToDownloads
import help.navigateToMoreHelp
import app.activityhelper.ActivityHelper
import app.more.webview.navigateToLegal
import app.more.webview.navigateToLicenses
import animation.navigateToFavorites
import animation.navigateToPurchases
import animation.navigateToLorvetra
import notifications.navigateToNotifications
import ui.privacy2.navigateToMorePrivacy
import radio.navigateToRadios
import app.privacy.navigateToRecommendations
import app.records.screen.navigateToRecords
import app.reminder.navigateToReminderSettings
import ui.more.security.navigateToSecurity
import app.deeplink2.SettingsItem
import theme.navigateToTheme
import app.version.navigateToVersion
import app.settings3.navigateToVideoMode

private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger("MoreNavigation".javaClass)

fun NavGraphBuilder.moreGraph(
    onTviSectionItemClick: (SettingsItem, TviServiceAccess?) -> Unit,
    onDisconnectClick: () -> Unit,
    onResetClick: (Boolean) -> Unit,
    onSectionItemClick: (SettingsItem) -> Unit,
    nestedGraphs: NavGraphBuilder.() -> Unit
) {
    // Both the graph route and its start route come from TopLevelDestination.MORE, so the graph
    // and its landing screen stay keyed to that one entry.
    navigation(startDestination = TopLevelDestination.MORE.startDestination,
        route = TopLevelDestination.MORE.route) {
        composable(route = TopLevelDestination.MORE.startDestination) {
            MoreScreen(
                onTviSectionItemClick = onTviSectionItemClick,
                onDisconnectClick = onDisconnectClick,
                onResetClick = onResetClick,
                onSectionItemClick = onSectionItemClick
            )
        }
        // Runs inside the navigation block, so every destination the caller registers becomes a
        // child of the MORE graph rather than a sibling.
        nestedGraphs()
    }
}

/**
 * Targets the graph route, not the screen route, so navigation resolves to the graph's start
 * destination, MoreScreen; null options mean default behaviour.
 */
fun NavController.navigateToMore(options: NavOptions?) {
    navigate(route = TopLevelDestination.MORE.route, navOptions = options)
}

/**
 * The activity is used only by the RATE_APP branch; every other branch navigates on this
 * controller.
 */
fun NavController.navigateToSection(activity: Activity, moreSectionItem: SettingsItem) {
    when (moreSectionItem) {
        // These first six entries and LORVETRA pass the literal "more" to their helpers, while the
        // rest take no argument.
        SettingsItem.RADIOS -> navigateToRadios("more")
        SettingsItem.DOWNLOADS -> navigateToDownloads("more")
        SettingsItem.RECORDS -> navigateToRecords("more")
        SettingsItem.FAVORITES -> navigateToFavorites("more")
        SettingsItem.PURCHASES -> navigateToPurchases("more")
        SettingsItem.FAVORITE_CHANNELS -> navigateToFavoriteChannels("more")
        SettingsItem.ABOUT_SECURITY -> navigateToSecurity()
        SettingsItem.APPLICATIONS -> navigateToApplications()
        SettingsItem.DEVELOPER_MODE -> navigateToDeveloperMode()
        SettingsItem.LEGAL -> navigateToLegal()
        SettingsItem.LICENCES -> navigateToLicenses()
        SettingsItem.NEED_HELP -> navigateToMoreHelp()
        SettingsItem.NOTIFICATIONS -> navigateToNotifications()
        SettingsItem.PRIVACY -> navigateToMorePrivacy()
        SettingsItem.RECOMMENDATIONS -> navigateToRecommendations()
        SettingsItem.REMINDER_SETTINGS -> navigateToReminderSettings()
        SettingsItem.VERSION -> navigateToVersion()
        SettingsItem.VIDEO_MODE -> navigateToVideoMode()
        SettingsItem.CONNECTED_DEVICES -> navigateToConnectedDevices()
        SettingsItem.THEME -> navigateToTheme()
        // RATE_APP leaves the back stack alone and hands the activity to
        // ActivityHelper.showAppVersion instead.
        SettingsItem.RATE_APP -> ActivityHelper.showAppVersion(activity)
        // Items with no branch fall to the empty else and do nothing.
        SettingsItem.LORVETRA -> navigateToLorvetra(
            "more"
        )
        else -> {}
    }
}
