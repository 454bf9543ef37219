/*
 * Chooses the reaction to a settings item click from the caller's TviServiceAccess: authorized
 * access navigates directly, while a pending line choice shows the select-line dialog instead.
 */
package app.more

import android.content.Context
import androidx.navigation.NavHostController
import app.catalog2.navigateToCatalog
import app.deeplink2.SettingsItem
import selriria.navigateToSelriRia
import com.welvelia.android.gen8.core.model.TviServiceAccess

internal class MoreItemClickHandler(
    private val navController: NavHostController,
    private val context: Context
) : (SettingsItem, TviServiceAccess?) -> Unit {

    override fun invoke(moreSectionItem: SettingsItem, tviServiceAccess: TviServiceAccess?) {
        // Null and every access state other than the two handled below fall to else and do
        // nothing.
        when (tviServiceAccess) {
            is TviServiceAccess.Authorized -> {
                // Only SHOP and SUBSCRIBE_OPTIONS navigate; any other item is ignored even when
                // authorized.
                if (moreSectionItem == SettingsItem.SHOP) {
                    navController.navigateToCatalog()
                } else if (moreSectionItem == SettingsItem.SUBSCRIBE_OPTIONS) {
                    navController.navigateToSelriRia()
                }
            }

            is TviServiceAccess.ShowSelectTviLineDialog -> {
                // goToStore is true only for SHOP, so SUBSCRIBE_OPTIONS or any other item opens
                // the dialog with false.
                context.showSelectLineDialog(
                    navController = navController,
                    serviceAccess = tviServiceAccess,
                    goToStore = moreSectionItem == SettingsItem.SHOP
                )
            }

            else -> Unit
        }
    }
}
