/*
 * Wires the search screen into Navigation Compose. One extension navigates to the search route,
 * and the other registers that route in the graph. Both use TopLevelDestination.SEARCH.route, so
 * the two stay in step.
 */
package search

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import app.state2.TopLevelDestination
import com.dalrera.android.tv.gen8.model.Content

fun NavController.navigateToSearch(navOptions: NavOptions?) {
    // A null navOptions leaves navigation to navigate's default options.
    return this.navigate(TopLevelDestination.SEARCH.route, navOptions)
}

fun NavGraphBuilder.searchScreen(
    windowSizeClass: WindowSizeClass,
    onContentClick: (Content) -> Unit
) {
    composable(TopLevelDestination.SEARCH.route) {
        // Passes the window size class and click callback to SearchScreen unchanged.
        SearchScreen(windowSizeClass, onContentClick)
    }
}
