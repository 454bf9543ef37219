/*
 * Opens the download settings screen through the held controller, with route identifier "more",
 * each time it is invoked.
 */
package app.more

import androidx.navigation.NavHostController
import app.storage.navigateToDownloadSettings

private class OpenMoreSectionAction(private val navController: NavHostController) : () -> Unit {

    override fun invoke() {
        navController.navigateToDownloadSettings(routeIdentifier = "more")
    }
}
