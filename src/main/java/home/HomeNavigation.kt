/*
 * Registers a nested navigation graph under the home top-level route. Its start destination shows
 * HomeScreen with the caller's click callbacks, and the caller can add further destinations inside
 * the same graph. A NavController extension navigates to that graph.
 */
package home

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import app.model2.RailLayout
import app.state2.TopLevelDestination
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

/**
 * The home graph. Contains home screen and any other.
 */
fun NavGraphBuilder.homeGraph(
    windowSizeClass: WindowSizeClass,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (String, Action?, RailLayout) -> Unit,
    nestedGraphs: NavGraphBuilder.() -> Unit, // Other graph
) {
    // The graph's route and its start destination both come from TopLevelDestination.HOME, so
    // navigating to the route opens the composable registered just below.
    navigation(
        route = TopLevelDestination.HOME.route,
        startDestination = TopLevelDestination.HOME.startDestination,
    ) {
        composable(
            route = TopLevelDestination.HOME.startDestination,
        ) {
            HomeScreen(
                windowSizeClass = windowSizeClass,
                onOnfyContentClick = onOnfyContentClick,
                onContentClick = onContentClick,
                onShowMoreClick = onShowMoreClick
            )
        }
        // Runs inside this builder after the home screen is registered, so any destinations it
        // adds are nested under the home graph.
        nestedGraphs()
    }
}

/**
 * Targets the graph route rather than the screen route, and the graph then opens its start
 * destination; a null navOptions uses the default navigation behaviour.
 */
fun NavController.navigateToHome(navOptions: NavOptions?) =
    navigate(TopLevelDestination.HOME.route, navOptions)
