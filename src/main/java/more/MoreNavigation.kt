package more

import android.app.Activity
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import applications.navigateToApplications
import channels.navigateToFavoriteChannels
import com.welvelia.android.gen8.core.model.TviServiceAccess
import app.state2.TopLevelDestination
import developermode.navigateToDeveloperMode
import devices.navigateToConnectedDevices
import downloads.navigateToDownloads
import help.navigateToMoreHelp
import app.activityhelper.ActivityHelper
import legal.navigateToLegal
import legal.navigateToLicenses
import library.navigateToFavorites
import library.navigateToPurchases
import library.navigateToRentings
import notifications.navigateToNotifications
import privacy.navigateToMorePrivacy
import radio.navigateToRadios
import recommendations.navigateToRecommendations
import records.navigateToRecords
import reminder.navigateToReminderSettings
import security.navigateToSecurity
import app.deeplink2.SettingsItem
import theme.navigateToTheme
import version.navigateToVersion
import videomode.navigateToVideoMode

private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger("MoreNavigation".javaClass)

fun NavGraphBuilder.moreGraph(
    onTviSectionItemClick: (SettingsItem, TviServiceAccess?) -> Unit,
    onDisconnectClick: () -> Unit,
    onResetClick: (Boolean) -> Unit,
    onSectionItemClick: (SettingsItem) -> Unit,
    nestedGraphs: NavGraphBuilder.() -> Unit
) {
    // The More tab is a nested graph. Its route names the graph and its start destination names
    // the main screen, so navigating to the route opens MoreScreenContent.
    navigation(startDestination = TopLevelDestination.MORE.startDestination,
        route = TopLevelDestination.MORE.route) {
        composable(route = TopLevelDestination.MORE.startDestination) {
            MoreScreenContent(
                onTviSectionItemClick = onTviSectionItemClick,
                onDisconnectClick = onDisconnectClick,
                onResetAppClick = onResetClick,
                onSectionItemClick = onSectionItemClick
            )
        }
        // Graphs added here become children of the More graph, so their screens sit under its
        // route on the back stack.
        nestedGraphs()
    }
}

/**
 * A null options value navigates with the default options.
 */
fun NavController.navigateToMore(options: NavOptions?) {
    navigate(route = TopLevelDestination.MORE.route, navOptions = options)
}

/**
 * Items without a branch of their own fall into the empty else branch and do nothing. Several
 * destinations receive "more" as the screen they were opened from.
 */
fun NavController.navigateToSection(activity: Activity, moreSectionItem: SettingsItem) {
    when (moreSectionItem) {
        SettingsItem.RADIOS -> navigateToRadios(this, "more")
        SettingsItem.DOWNLOADS -> navigateToDownloads(this, "more")
        SettingsItem.RECORDS -> navigateToRecords(this, "more")
        SettingsItem.FAVORITES -> navigateToFavorites(this, "more")
        SettingsItem.PURCHASES -> navigateToPurchases(this, "more")
        SettingsItem.FAVORITE_CHANNELS -> navigateToFavoriteChannels(this, "more")
        SettingsItem.ABOUT_SECURITY -> navigateToSecurity(this)
        SettingsItem.APPLICATIONS -> navigateToApplications(this)
        SettingsItem.DEVELOPER_MODE -> navigateToDeveloperMode(this)
        SettingsItem.LEGAL -> navigateToLegal(this)
        SettingsItem.LICENCES -> navigateToLicenses(this)
        SettingsItem.NEED_HELP -> navigateToMoreHelp(this)
        SettingsItem.NOTIFICATIONS -> navigateToNotifications(this)
        SettingsItem.PRIVACY -> navigateToMorePrivacy(this)
        SettingsItem.RECOMMENDATIONS -> navigateToRecommendations(this)
        SettingsItem.REMINDER_SETTINGS -> navigateToReminderSettings(this)
        SettingsItem.VERSION -> navigateToVersion(this)
        SettingsItem.VIDEO_MODE -> navigateToVideoMode(this)
        SettingsItem.CONNECTED_DEVICES -> navigateToConnectedDevices(this)
        SettingsItem.THEME -> navigateToTheme(this)
        // This is the only branch that uses the activity instead of the nav controller, which is
        // why navigateToSection takes one.
        SettingsItem.RATE_APP -> ActivityHelper.showAppVersion(activity)
        SettingsItem.LORVETRA -> navigateToRentings(
            this,
            "more"
        )
        else -> {}
    }
}
