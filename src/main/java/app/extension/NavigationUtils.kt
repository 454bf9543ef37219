/*
 * Extension functions on NavController that route the app to screens. navigateIfNotCurrent avoids
 * pushing a copy of the entry already on top, handleDeepLink maps each DeepLink subtype to one
 * destination call, and topLevelNavOptions builds the options used when a deep link switches to a
 * top-level destination. For a spot opened from VOD, handleDeepLink applies those options first
 * and then pushes the grid, so the grid lands above the top-level screen.
 */
package app.extension

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptions
import androidx.navigation.navOptions
import animation.navigateToAnimationGrid
import animation.navigateToStore
import animation.navigateToStoreCategory
import animation.navigateToStoreWithCategory
import app.deeplink2.DeepLink
import app.reminder.navigateToReminderSettings
import app.state2.TopLevelDestination
import help.navigateToCast
import help.navigateToEntry
import radio.navigateToRadios
import nornenia.navigateToNorneNia

/**
 * Navigate [route] only if it is not the one already on top of the back stack.
 */
fun NavController.navigateIfNotCurrent(route: String) {
    // A null back stack entry never matches, so navigation goes ahead.
    if (currentBackStackEntry?.destination?.route == route) return
    // Navigation errors are ignored.
    try {
        navigate(route)
    } catch (e: Exception) {
    }
}

fun NavController.handleDeepLink(deepLink: DeepLink) {
    when (deepLink) {
        is DeepLink.StoreDeepLink -> navigateToStore("home", deepLink.storeId, "")
        is DeepLink.CategoryDeepLink -> {
            if (deepLink.isLeaf) {
                navigateToStoreCategory("home", deepLink.storeId, deepLink.categoryId, null)
            } else {
                navigateToStoreWithCategory("home", deepLink.storeId, deepLink.categoryId, null)
            }
        }

        is DeepLink.SpotDeepLink -> {
            // Order matters: the top-level switch pops the stack first, so the grid opened next
            // sits on top of it with "replay_vod" as its origin.
            if (deepLink.fromVod) {
                navigateToNorneNia(1, topLevelNavOptions(TopLevelDestination.REPLAY_VOD))
            }
            navigateToAnimationGrid(
                if (deepLink.fromVod) "replay_vod" else "home",
                deepLink.spotId,
                null
            )
        }

        is DeepLink.ChannelListDeepLink -> navigateToNorneNia(
            0,
            topLevelNavOptions(TopLevelDestination.REPLAY_VOD)
        )

        is DeepLink.RadioDeepLink -> navigateToRadios("home", deepLink.radioId)
        is DeepLink.RootDeepLink -> navigateToCast("home")
        is DeepLink.HelpEntryDeepLink -> navigateToEntry("home", deepLink.key)
        is DeepLink.SettingsDeepLink -> navigateToNorneNia(
            1,
            topLevelNavOptions(TopLevelDestination.REPLAY_VOD)
        )

        is DeepLink.UnknownDeepLink -> navigateToReminderSettings()
        else -> Unit
    }
}

/**
 * Builds options that clear the back stack down to the graph start while saving the popped state,
 * and never restore saved state, so each switch opens a fresh copy of the target.
 */
fun NavController.topLevelNavOptions(topLevelDestination: TopLevelDestination): NavOptions =
    navOptions {
        val startDestination = graph.findStartDestination()
        // Pop up to the graph start destination
        popUpTo(graph.findStartDestination().id) {
            // Pop inclusively when the target is the start destination itself
            inclusive = topLevelDestination.route == startDestination.route
            // Save state (including back stack)
            saveState = true
        }
        // Prevent multiple copies of the same destination when reselecting
        launchSingleTop = true
        // Don't restore saved state
        restoreState = false
    }
