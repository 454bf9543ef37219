/*
 * Registers the destinations reachable from the home tab on a navigation graph, each tagged with
 * the origin "home". Every back action pops the shared back stack. Click callbacks either navigate
 * inside the graph or hand off to context-level starters for live channels, downloads and records.
 * The handlers come from this package's small factories, and the more graph reuses the same wiring
 * with a different origin.
 */
package app.more

import android.app.Activity
import android.content.Context
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import animation.addAnimationRoutes
import app.download2.downloadsScreen
import app.records.screen.recordsScreen
import app.state.addRecordSettingsScreen
import app.state.navigateToRecordSettings
import app.state2.AppState
import app.storage.downloadSettingsScreen
import app.storage.navigateToDownloadSettings
import app.webview.EventViewModel
import help.addHelpDestinations
import help.onFaqEntryClick

fun NavGraphBuilder.buildHomeGraph(
    appState: AppState,
    navController: NavHostController,
    activity: Activity,
    eventViewModel: EventViewModel,
    context: Context
) {
    addAnimationRoutes(
        from = "home",
        windowSizeClass = appState.windowSizeClass,
        onBackClick = { navController.popBackStack() },
        onOnfyContentClick = context.startLiveChannel(),
        onContentClick = navController.ContentSelectHandler("home", context),
        onAnimationShowMoreClick = navController.ActionLayoutHandler("home"),
        onStoreShowMoreClick = navController.StoreCategoryHandler("home")
    )
    downloadSettingsScreen(from = "home", onBackClick = { navController.popBackStack() })
    // Pairs with the download settings destination just above: the settings click navigates there
    // with the same home origin.
    downloadsScreen(
        from = "home",
        windowSizeClass = appState.windowSizeClass,
        onBackClick = { navController.popBackStack() },
        onDownloadClick = { download -> context.openMediaStream(download) },
        onDownloadSettingsClick = { navController.navigateToDownloadSettings("home") }
    )
    // FAQ entry clicks also get the activity and the event view model, which is the same object
    // passed here as versionViewModel.
    addHelpDestinations(
        from = "home",
        activity = activity,
        versionViewModel = eventViewModel,
        onBackClick = { navController.popBackStack() },
        onHelpEntryClick = { entry -> navController.onFaqEntryClick("home", entry, activity, eventViewModel) }
    )
    addRecordSettingsScreen(from = "home", onBackClick = { navController.popBackStack() })
    // Record clicks start the record's playback through the context, and the settings click goes
    // to the home-origin record settings registered above.
    recordsScreen(
        from = "home",
        onBackClick = { navController.popBackStack() },
        onRecordClick = { record -> context.startFipRecord(record) },
        onRecordSettingsClick = { navController.navigateToRecordSettings("home") }
    )
}
