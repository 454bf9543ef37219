/*
 * Forwards a selected settings item, together with the held activity, to the controller's
 * navigateToSection extension.
 */
package app.more

import android.app.Activity
import androidx.navigation.NavHostController
import app.deeplink2.SettingsItem
import more.navigateToSection

internal class MoreItemSelectHandler(
    private val navController: NavHostController,
    private val activity: Activity
) : (SettingsItem) -> Unit {

    override fun invoke(moreSectionItem: SettingsItem) {
        navController.navigateToSection(activity, moreSectionItem)
    }
}
