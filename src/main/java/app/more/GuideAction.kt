/*
 * Returns a callback that opens favorite channels with guide as origin.
 */
package app.more

import androidx.navigation.NavHostController
import app.channels.navigateToFavoriteChannels

fun NavHostController.GuideAction(): () -> Unit {
    return {
        navigateToFavoriteChannels("guide")
    }
}
