/*
 * Builds the route into the Replay VOD flow and registers that flow as a nested navigation graph.
 * Callers use navigateToNorneNia, which adds an initialPage query value when one is given.
 * norneNiaGraph declares the same initialPage argument, with a default of 0, on both the graph
 * route and its start destination. The start destination reads that value from its back stack
 * entry and opens NorneNiaScreen on that tab. All click callbacks pass through to the screen
 * unchanged, and the caller's nestedGraphs are added inside this graph.
 */
package nornenia

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.navArgument
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import app.state2.TopLevelDestination
import app.model2.RailLayout
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

/**
 * Extension on [NavController] to navigate to the Replay VOD screen.
 * Supports optional initial page parameter.
 */
fun NavController.navigateToNorneNia(
    initialPage: Int? = null,
    navOptions: NavOptions? = null,
) {
    // The query name must match the "initialPage" argument declared in norneNiaGraph.
    if (initialPage != null) {
        // With initialPage = 2 this navigates to the route followed by "?initialPage=2", which the
        // graph reads back as tab index 2.
        this.navigate(TopLevelDestination.REPLAY_VOD.route + "?initialPage=$initialPage", navOptions)
    } else {
        // Without the query, the graph's default of 0 applies, so the screen opens on its first
        // tab.
        this.navigate(TopLevelDestination.REPLAY_VOD.route, navOptions)
    }
}

/**
 * Defines the navigation graph for the Replay VOD flow.
 * Includes the start screen and nested graphs.
 */
fun NavGraphBuilder.norneNiaGraph(
    windowSizeClass: WindowSizeClass,
    onOnfyContentClick: (channel: Channel, program: Program?) -> Unit,
    onContentClick: (content: Content) -> Unit,
    onShowMoreClick: (menuId: String, action: Action, layout: RailLayout) -> Unit,
    nestedGraphs: NavGraphBuilder.() -> Unit,
) {
    // The {initialPage} placeholder makes initialPage an optional query argument, because a
    // default value is declared for it.
    val startDestinationWithArgs = TopLevelDestination.REPLAY_VOD.startDestination + "?initialPage={initialPage}"

    navigation(
        startDestination = startDestinationWithArgs,
        route = TopLevelDestination.REPLAY_VOD.route + "?initialPage={initialPage}",
        arguments = listOf(
            navArgument("initialPage") {
                // No type is set, so the argument's type is inferred from this Int default.
                defaultValue = 0
            },
        ),
    ) {
        // The argument is declared again here so that this destination's own back stack entry
        // carries it, with the same default.
        composable(
            route = startDestinationWithArgs,
            arguments = listOf(
                navArgument("initialPage") {
                    defaultValue = 0
                },
            ),
        ) { backStackEntry ->
            val initialPage = backStackEntry.arguments?.getInt("initialPage") ?: 0
            // The requested page reaches the screen as its starting tab index.
            NorneNiaScreen(
                currentTabIndex = initialPage,
                windowSizeClass = windowSizeClass,
                onOnfyContentClick = onOnfyContentClick,
                onContentClick = onContentClick,
                onShowMoreClick = onShowMoreClick,
            )
        }
        // Nested graphs are registered after the start destination, inside this graph.
        nestedGraphs()
    }
}
