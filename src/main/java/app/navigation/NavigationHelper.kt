package app.navigation

import android.app.Activity
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import app.account.ui.R
import app.account.ui.ViewIds
import com.dalrera.android.services.common.api.data.Event

/**
 * A helper class that provides various utility methods for managing Android navigation.
 */
object NavigationHelper {

    /**
     * Returns an [Event.Builder] whose key is the string matching the given error destination,
     * or `null` if the destination has no matching key.
     *
     * @param destination The navigation destination to investigate
     * @receiver The activity used to resolve the key strings
     *
     * @return The [Event.Builder] with its key set, or `null` for any other destination
     */
    @JvmStatic
    fun Activity.toErrorEvent(destination: NavDestination): Event.Builder? {
        val eventBuilder =
            Event.builder().setViewType()
        return when (destination.id) {
            ViewIds.error_destination -> {
                eventBuilder.setKey(getString(R.string.account_activity_aura_error_key))
            }
            ViewIds.error_0_destination -> {
                eventBuilder.setKey(getString(R.string.account_activity_aura_error_0_key))
            }
            ViewIds.error_1_destination -> {
                eventBuilder.setKey(getString(R.string.account_activity_aura_error_1_key))
            }
            else -> null
        }
    }

    @JvmStatic
    fun NavController.navigateSafely(
        @IdRes destinationId: Int,
        args: Bundle? = null,
        navOptions: NavOptions? = null,
        navigatorExtras: Navigator.Extras? = null
    ) {
        try {
            navigate(destinationId, args, navOptions, navigatorExtras)
        } catch (ignored: Exception) {
            // Ignored
        }
    }
}
