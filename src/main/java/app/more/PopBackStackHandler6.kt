/*
 * Zero-argument function popping the held controller's back stack; popBackStack's boolean result
 * is dropped.
 */
package app.more

import androidx.navigation.NavHostController

class PopBackStackHandler6(private val receiver: NavHostController) : () -> Unit {

    override fun invoke() {
        receiver.popBackStack()
    }
}
