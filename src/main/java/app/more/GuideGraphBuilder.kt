package app.more

import android.app.Activity
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import app.channels.addFavoriteChannelsScreen
import app.state2.AppState
import app.webview.EventViewModel
import help.addHelpDestinations
import help.onFaqEntryClick

/**
 * Registers the destinations reachable from "guide": the favourite channels and the help entries
 * that the guide opens, with mode "guide" throughout.
 */
fun NavGraphBuilder.buildGuideGraph(
    appState: AppState,
    navController: NavHostController,
    activity: Activity,
    eventViewModel: EventViewModel
) {
    addFavoriteChannelsScreen(
        from = "guide",
        windowSizeClass = appState.windowSizeClass,
        onBackClick = { navController.popBackStack() }
    )
    addHelpDestinations(
        from = "guide",
        activity = activity,
        versionViewModel = eventViewModel,
        onBackClick = { navController.popBackStack() },
        onHelpEntryClick = { entry -> navController.onFaqEntryClick("guide", entry, activity, eventViewModel) }
    )
}
