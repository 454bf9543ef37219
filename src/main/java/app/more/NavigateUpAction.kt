/*
 * Zero-argument function that calls navigateUp on the held controller.
 */
package app.more

import androidx.navigation.NavHostController

private class NavigateUpAction(private val navController: NavHostController) : () -> Unit {

    override fun invoke() {
        navController.navigateUp()
    }
}
