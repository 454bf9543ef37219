/*
 * Returns a callback that navigates to the channel_access entry, with guide as origin.
 */
package app.more

import androidx.navigation.NavHostController
import help.navigateToEntry

fun NavHostController.GuideAccessAction(): () -> Unit {
    return { navigateToEntry("guide", "channel_access") }
}
