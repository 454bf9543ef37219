/*
 * Registers the guide section in the navigation graph and provides a way to navigate to it.
 * guideGraph adds a nested graph under the guide route. Its start destination shows GuideScreen
 * with the three callbacks. navigateToGuide targets the same route, so it can resolve only after
 * guideGraph has been added to the host graph.
 */
package guide

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import app.state2.TopLevelDestination
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program

fun NavGraphBuilder.guideGraph(
    onChannelOrProgramClick: (Channel, Program?, ChannelThematic?) -> Unit,
    onGoFavoriteChannelsClick: () -> Unit,
    goToNeedHelpChannels: () -> Unit,
    nestedGraphs: NavGraphBuilder.() -> Unit
) {
    navigation(
        startDestination = TopLevelDestination.GUIDE.startDestination,
        route = TopLevelDestination.GUIDE.route
    ) {
        composable(TopLevelDestination.GUIDE.startDestination) {
            GuideScreen(
                onChannelOrProgramClick = onChannelOrProgramClick,
                onGoFavoriteChannelsClick = onGoFavoriteChannelsClick,
                goToNeedHelpChannels = goToNeedHelpChannels
            )
        }
        // Destinations supplied by the caller are added inside the guide graph, after its start
        // destination.
        nestedGraphs()
    }
}

fun NavController.navigateToGuide(navOptions: NavOptions?) =
    navigate(TopLevelDestination.GUIDE.route, navOptions)
