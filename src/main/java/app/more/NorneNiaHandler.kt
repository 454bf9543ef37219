package app.more

import androidx.navigation.NavHostController
import app.extension.topLevelNavOptions
import app.state2.TopLevelDestination
import nornenia.navigateToNorneNia
import storedetail.navigateToStoreDetail

/**
 * Opens the replay/VOD top-level destination, then the detail screen of the given store.
 */
class NorneNiaHandler(private val navController: NavHostController) : (String) -> Unit {
    override fun invoke(storeId: String) {
        // Order matters: the replay/VOD destination is opened first so the store detail lands on
        // top of it.
        navController.navigateToNorneNia(
            1,
            navOptions = navController.topLevelNavOptions(TopLevelDestination.REPLAY_VOD)
        )
        navController.navigateToStoreDetail("replay_vod", storeId)
    }
}
