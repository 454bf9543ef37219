package app.more

import android.app.Activity
import android.content.Context
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import animation.addAnimationRoutes
import app.download2.addDownloadsRoute
import app.records.screen.addRecordsRoute
import app.state.addRecordSettingsScreen
import app.state.navigateToRecordSettings
import app.state2.AppState
import app.storage.addDownloadSettingsScreen
import app.storage.navigateToDownloadSettings
import app.webview.EventViewModel
import help.addHelpDestinations
import help.onFaqEntryClick

/**
 * Registers the subset of destinations reachable from "home". It uses the same registration
 * functions as the more graph, with mode "home" throughout.
 */
fun NavGraphBuilder.buildHomeGraph(
    appState: AppState,
    navController: NavHostController,
    activity: Activity,
    eventViewModel: EventViewModel,
    context: Context
) {
    addAnimationRoutes(
        mode = "home",
        windowSizeClass = appState.windowSizeClass,
        onClickBack = navController::popBackStack,
        onClickPlay = context.startLiveChannel(),
        openContentHandler = app.more.ContentSelectHandler("home", context),
        openActionHandler = app.more.ActionLayoutHandler("home"),
        openCategoryHandler = app.more.StoreCategoryHandler("home")
    )
    addDownloadSettingsScreen(mode = "home", onClose = navController::popBackStack)
    // Settings navigation passes "home", which matches the mode given to addDownloadSettingsScreen
    // just above.
    addDownloadsRoute(
        mode = "home",
        windowSizeClass = appState.windowSizeClass,
        onBackClick = navController::popBackStack,
        onDownloadClick = context::openMediaStream,
        onSettingClick = { navController.navigateToDownloadSettings("home") }
    )
    addHelpDestinations(
        mode = "home",
        activity = activity,
        eventViewModel = eventViewModel,
        onBackClick = navController::popBackStack,
        onEntryClick = { entry -> navController.onFaqEntryClick("home", entry, activity, eventViewModel) }
    )
    addRecordSettingsScreen(mode = "home", onClose = navController::popBackStack)
    // Records follow the same pairing: navigateToRecordSettings("home") matches the mode
    // addRecordSettingsScreen received.
    addRecordsRoute(
        mode = "home",
        onBackClick = navController::popBackStack,
        onRecordClick = context::startFipRecord,
        onSettingClick = { navController.navigateToRecordSettings("home") }
    )
}
