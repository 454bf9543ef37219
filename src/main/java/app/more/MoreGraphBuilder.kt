/*
 * Registers the destinations reachable from the more tab: animation routes, downloads, records,
 * help, privacy, security and settings-style screens. Screens shared with the home graph get the
 * origin "more", while screens used only here take only callbacks. Back actions pop the shared
 * back stack. Outward links go through ActivityHelper, and playback goes to context-level
 * starters.
 */
package app.more

import android.app.Activity
import android.content.Context
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import animation.addAnimationRoutes
import app.catalog2.catalogScreen
import app.channels.addFavoriteChannelsScreen
import app.download2.downloadsScreen
import app.more.webview.legalScreen
import app.more.webview.licensesScreen
import app.records.screen.recordsScreen
import app.reminder.addReminderSettingsDestination
import app.settings3.videoModeScreen
import app.state.addRecordSettingsScreen
import app.state.navigateToRecordSettings
import app.state2.AppState
import app.storage.downloadSettingsScreen
import app.storage.navigateToDownloadSettings
import app.version.addVersionScreen
import app.webview.EventViewModel
import app.privacy.recommendationsScreen
import app.activityhelper.ActivityHelper
import devices.addConnectedDevicesGraph
import developermode.developerModeScreen
import help.addHelpDestinations
import help.onFaqEntryClick
import moreapps.applicationScreen
import notifications.notificationsScreen
import selriria.selriRiaScreen
import theme.themeScreen
import ui.more.security.securityDestination
import ui.privacy2.addMorePrivacyScreen

fun NavGraphBuilder.buildMoreGraph(
    appState: AppState,
    navController: NavHostController,
    activity: Activity,
    eventViewModel: EventViewModel,
    context: Context
) {
    // Uses the same animation wiring as the home graph, but the handlers are built with the more
    // origin.
    addAnimationRoutes(
        from = "more",
        windowSizeClass = appState.windowSizeClass,
        onBackClick = { navController.popBackStack() },
        onOnfyContentClick = context.startLiveChannel(),
        onContentClick = navController.ContentSelectHandler("more", context),
        onAnimationShowMoreClick = navController.ActionLayoutHandler("more"),
        onStoreShowMoreClick = navController.StoreCategoryHandler("more")
    )
    applicationScreen(onBackClick = { navController.popBackStack() })
    // Store links open through the activity with the app uid, so they leave the navigation graph
    // instead of pushing a destination.
    catalogScreen(
        onBackClick = { navController.popBackStack() },
        // A subscribed option opens its channel's page, which tells the user the option is active.
        goToLive = { optionName, channelEpgId -> startFipByIds(context, optionName, channelEpgId) },
        goToStore = { appUid -> ActivityHelper.openStoreListing(activity, appUid) },
    )
    developerModeScreen(onBackClick = { navController.popBackStack() })
    addConnectedDevicesGraph(onBackClick = { navController.popBackStack() })
    // Pairs with the downloads screen below, whose settings click navigates to this more-origin
    // destination.
    downloadSettingsScreen(from = "more", onBackClick = { navController.popBackStack() })
    // Download clicks open the media stream through the context rather than navigating.
    downloadsScreen(
        from = "more",
        windowSizeClass = appState.windowSizeClass,
        onBackClick = { navController.popBackStack() },
        onDownloadClick = { download -> context.openMediaStream(download) },
        onDownloadSettingsClick = { navController.navigateToDownloadSettings("more") }
    )
    // Favorite channels gets the more origin and the window size class, and the home graph does
    // not register it.
    addFavoriteChannelsScreen(
        from = "more",
        windowSizeClass = appState.windowSizeClass,
        onBackClick = { navController.popBackStack() }
    )
    addHelpDestinations(
        from = "more",
        activity = activity,
        versionViewModel = eventViewModel,
        onBackClick = { navController.popBackStack() },
        onHelpEntryClick = { entry -> navController.onFaqEntryClick("more", entry, activity, eventViewModel) }
    )
    legalScreen(onBackClick = { navController.popBackStack() })
    licensesScreen(onBackClick = { navController.popBackStack() })
    notificationsScreen(onBackClick = { navController.popBackStack() })
    // Dismiss calls navigateUp while back calls popBackStack, so the two exits use different
    // NavController calls.
    addMorePrivacyScreen(
        onUrlClick = { url -> ActivityHelper.openCustomTab(activity, url) },
        onDismissClick = { navController.navigateUp() },
        onBackClick = { navController.popBackStack() }
    )

    // Recommendations and security, below, both open links in a custom tab on the activity,
    // outside the graph.
    recommendationsScreen(
        onBackClick = { navController.popBackStack() },
        onUrlClick = { url -> ActivityHelper.openCustomTab(activity, url) },
    )

    // Pairs with the records screen below, whose settings click navigates here with the more
    // origin.
    addRecordSettingsScreen(from = "more", onBackClick = { navController.popBackStack() })

    recordsScreen(
        from = "more",
        onBackClick = { navController.popBackStack() },
        onRecordClick = { record -> context.startFipRecord(record) },
        onRecordSettingsClick = { navController.navigateToRecordSettings("more") }
    )

    // Reminder settings takes no origin, unlike record and download settings.
    addReminderSettingsDestination(onBackClick = { navController.popBackStack() })

    securityDestination(
        onUrlClick = { url -> ActivityHelper.openCustomTab(activity, url) },
        onBackClick = { navController.popBackStack() },
    )

    selriRiaScreen(
        windowSizeClass = appState.windowSizeClass,
        onBackClick = { navController.popBackStack() },
    )
    // Theme, version and video mode need only a way back.
    themeScreen(onBackClick = { navController.popBackStack() })
    addVersionScreen(onBackClick = { navController.popBackStack() })
    videoModeScreen(onBackClick = { navController.popBackStack() })
}
