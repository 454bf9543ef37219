/*
 * Each invocation pops the held controller's back stack, without checking whether it succeeded.
 */
package app.more

import androidx.navigation.NavHostController

class PopBackStackHandler13(private val receiver: NavHostController) : () -> Unit {

    override fun invoke() {
        receiver.popBackStack()
    }
}
