/*
 * Registers the help section's Compose navigation destinations and supplies NavController helpers
 * that build the matching route strings. Every route except "more_help" ends with the from suffix,
 * so callers must pass the same from to addHelpDestinations and to the navigate helpers, or the
 * route will match no destination. onFaqEntryClick turns a tapped FAQ entry into one of these
 * routes or into a direct version report. A details entry's key travels as a path segment and is
 * read back from the destination's arguments.
 */
package help

import android.app.Activity
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.activityhelper.ActivityHelper
import app.deeplink2.TopBarState.WithTopAppBar
import app.extension.navigateIfNotCurrent
import app.glide.StringResources
import app.webview.EventViewModel
import com.dalrera.android.tv.faq.model.FaqEntry
import com.dalrera.android.tv.faq.model.FaqEntry.FaqDetailsEntry
import com.dalrera.android.tv.faq.model.FaqEntry.FaqStaticEntry
import help3.HelpReportScreen

/**
 * Each screen gets a top bar whose back action is onBackClick; activity and versionViewModel are
 * captured for opening custom tabs and sending version reports.
 */
fun NavGraphBuilder.addHelpDestinations(
    from: String,
    activity: Activity,
    versionViewModel: EventViewModel,
    onBackClick: () -> Unit,
    onHelpEntryClick: (FaqEntry) -> Unit
) {
    composable("more_help") {
        HelpScreen(
            screenType = WithTopAppBar(onBackClick),
            onHelpEntryClick = onHelpEntryClick,
        )
    }
    // With from = "_tv", this route is "more_help_epg_tv", the same string navigateToEpg("_tv")
    // builds.
    composable("more_help_epg$from") {
        HelpEpgScreen(screenType = WithTopAppBar(onBackClick))
    }
    composable("more_help_channel$from") {
        HelpChannelScreen(screenType = WithTopAppBar(onBackClick))
    }
    composable("more_help_cast$from") {
        HelpCastScreen(screenType = WithTopAppBar(onBackClick))
    }
    composable(route = "more_help_entry$from/{key}", arguments = listOf(
        navArgument(name = "key") { this.type = NavType.StringType }
    )) {
        // A missing key argument becomes an empty string rather than null.
        HelpEntryScreen(
            key = it.arguments?.getString("key").orEmpty(),
            screenType = WithTopAppBar(onBackClick),
            onButtonClick = { url -> ActivityHelper.openCustomTab(activity, url) }
        )
    }
    composable("more_help_report$from") {
        HelpReportScreen(
            screenType = WithTopAppBar(onBackClick),
            onReportClick = {
                VersionReporter.sendVersionReport(activity, versionViewModel, StringResources.versionReport)
            }
        )
    }
}

fun NavController.navigateToMoreHelp() {
    navigateIfNotCurrent("more_help")
}

fun NavController.navigateToCast(from: String) {
    navigateIfNotCurrent("more_help_cast$from")
}

fun NavController.navigateToChannel(from: String) {
    navigateIfNotCurrent("more_help_channel$from")
}

fun NavController.onFaqEntryClick(
    from: String,
    faqEntry: FaqEntry,
    activity: Activity,
    versionViewModel: EventViewModel
) {
    // FaqEntry types other than the two handled here are ignored.
    when (faqEntry) {
        is FaqStaticEntry -> {
            // Unlisted static keys do nothing. "help_key_report_idea" sends the version report at
            // once, while "help_key_report_bug" opens the report screen first.
            when (faqEntry.staticKey) {
                "help_key_cast" -> navigateToCast(from)
                "help_key_report_bug" -> navigateToReport(from = from)
                "help_key_epg" -> navigateToEpg(from = from)
                "help_key_service_list" -> navigateToChannel(from = from)
                "help_key_report_idea" -> VersionReporter.sendVersionReport(
                    activity,
                    versionViewModel,
                    StringResources.versionReport
                )
            }
        }

        is FaqDetailsEntry -> navigateToEntry(from, faqEntry.key)
        else -> {}
    }
}

/**
 * The key fills the {key} segment: from "_tv" and key "wifi" give "more_help_entry_tv/wifi".
 */
fun NavController.navigateToEntry(from: String, key: String) {
    navigateIfNotCurrent("more_help_entry$from/$key")
}

fun NavController.navigateToEpg(from: String) {
    navigateIfNotCurrent("more_help_epg$from")
}

fun NavController.navigateToReport(from: String) {
    navigateIfNotCurrent("more_help_report$from")
}
