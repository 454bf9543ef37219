/*
 * Creates an AppState and keeps it across recompositions.
 */
package app.state2

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.CoroutineScope

@Composable
fun rememberAppState(
    windowSizeClass: WindowSizeClass,
    launchedAfterLogin: Boolean,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    navController: NavHostController = rememberNavController(),
): AppState {
    // Keyed on all four inputs, so any change, such as a resize into another width class, builds a
    // new AppState; otherwise the same instance is returned.
    return remember(navController, coroutineScope, windowSizeClass, launchedAfterLogin) {
        AppState(
            navController,
            coroutineScope,
            windowSizeClass,
            launchedAfterLogin
        )
    }
}
