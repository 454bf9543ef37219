/*
 * Holds the navigation controller, window size class and login-launch flag that the UI shares, and
 * derives the current destination, width checks and top-level tab navigation from them.
 * currentDestination is read through Compose state from the back stack, so composables that read
 * it recompose when the destination changes. navigateToTopLevel builds shared navigation options
 * for the chosen tab, then hands them to that feature's own navigate function.
 */
package app.state2

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import app.extension.topLevelNavOptions
import guide.navigateToGuide
import home.navigateToHome
import kotlinx.coroutines.CoroutineScope
import more.navigateToMore
import nornenia.navigateToNorneNia
import search.navigateToSearch
import org.slf4j.LoggerFactory

@Stable
class AppState(
    val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    val windowSizeClass: WindowSizeClass,
    val launchedAfterLogin: Boolean,
) {
    companion object {
        private val logger = LoggerFactory.getLogger(AppState::class.java)
    }

    /**
     * Order follows the enum declaration, so tabs come out as HOME, GUIDE, REPLAY_VOD, SEARCH,
     * MORE.
     */
    val topLevelDestinations: List<TopLevelDestination> =
        TopLevelDestination.values().toList()

    val currentDestination: NavDestination?
        @Composable get() {
            // Null until the back stack has its first entry.
            return navController.currentBackStackEntryAsState().value?.destination
        }

    /**
     * Only Compact counts; Medium and Expanded widths both give false here.
     */
    val isCompactWidth: Boolean
        get() = windowSizeClass.widthSizeClass == WindowWidthSizeClass.Compact

    val isNotCompactWidth: Boolean
        get() = !isCompactWidth

    fun navigateToTopLevel(topLevelDestination: TopLevelDestination) {
        val navOptions = navController.topLevelNavOptions(topLevelDestination)

        // The when covers every enum constant, so adding a destination will not compile until a
        // branch is added.
        when (topLevelDestination) {
            TopLevelDestination.HOME -> navController.navigateToHome(navOptions)
            TopLevelDestination.GUIDE -> navController.navigateToGuide(navOptions)
            TopLevelDestination.REPLAY_VOD -> navController.navigateToNorneNia(navOptions = navOptions)
            TopLevelDestination.SEARCH -> navController.navigateToSearch(navOptions)
            TopLevelDestination.MORE -> navController.navigateToMore(navOptions)
        }
    }
}
