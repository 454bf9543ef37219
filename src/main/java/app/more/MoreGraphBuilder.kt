package app.more

import android.app.Activity
import android.content.Context
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import animation.addAnimationRoutes
import app.catalog2.addCatalogScreen
import app.channels.addFavoriteChannelsScreen
import app.download2.addDownloadsRoute
import app.more.webview.addLegalScreen
import app.more.webview.addLicensesScreen
import app.records.screen.addRecordsRoute
import app.reminder.addReminderSettingsDestination
import app.settings3.addVideoModeDestination
import app.state.addRecordSettingsScreen
import app.state.navigateToRecordSettings
import app.state2.AppState
import app.storage.addDownloadSettingsScreen
import app.storage.navigateToDownloadSettings
import app.version.addVersionScreen
import app.webview.EventViewModel
import app.privacy.recommendationsRoute
import browser.UrlOpener
import devices.addConnectedDevicesGraph
import developermode.addDeveloperModeRoute
import help.addHelpDestinations
import help.onFaqEntryClick
import moreapps.addApplicationRoute
import notifications.addNotificationsDestination
import selriria.selriRiaDestination
import theme.addThemeScreen
import ui.more.security.securityDestination
import ui.privacy2.addMorePrivacyScreen

/**
 * Registers every destination reachable from the "more" section. Each mode-aware screen receives
 * the literal "more", and the handlers built here capture that same mode.
 */
fun NavGraphBuilder.buildMoreGraph(
    appState: AppState,
    navController: NavHostController,
    activity: Activity,
    eventViewModel: EventViewModel,
    context: Context
) {
    // These handlers are built once, when the graph is built. The navController and context
    // captured here are the ones used for every later click.
    addAnimationRoutes(
        mode = "more",
        windowSizeClass = appState.windowSizeClass,
        onClickBack = navController::popBackStack,
        onClickPlay = context.startLiveChannel(),
        openContentHandler = app.more.ContentSelectHandler("more", context),
        openActionHandler = app.more.ActionLayoutHandler("more"),
        openCategoryHandler = app.more.StoreCategoryHandler("more")
    )
    addApplicationRoute(onClose = navController::popBackStack)
    addCatalogScreen(
        onClickBack = navController::popBackStack,
        onClickPlay = context.startLiveChannel(),
        openActionHandler = app.more.ActionLayoutHandler("more"),
    )
    addDeveloperModeRoute(onClickPrevious = navController::popBackStack)
    addConnectedDevicesGraph(onClickBack = navController::popBackStack)
    addDownloadSettingsScreen(mode = "more", onClose = navController::popBackStack)
    // The settings click navigates with "more", which matches the mode addDownloadSettingsScreen
    // received above.
    addDownloadsRoute(
        mode = "more",
        windowSizeClass = appState.windowSizeClass,
        onBackClick = navController::popBackStack,
        onDownloadClick = context::openMediaStream,
        onSettingClick = { navController.navigateToDownloadSettings("more") }
    )
    addFavoriteChannelsScreen(
        mode = "more",
        windowSizeClass = appState.windowSizeClass,
        onClickBack = navController::popBackStack
    )
    // The FAQ entry callback repeats the same mode, activity and view model that are given to
    // addHelpDestinations.
    addHelpDestinations(
        mode = "more",
        activity = activity,
        eventViewModel = eventViewModel,
        onBackClick = navController::popBackStack,
        onEntryClick = { entry -> navController.onFaqEntryClick("more", entry, activity, eventViewModel) }
    )
    addLegalScreen(onBackClick = navController::popBackStack)
    addLicensesScreen(onBackClick = navController::popBackStack)
    addNotificationsDestination(onClickBack = navController::popBackStack)
    // URLs open in a custom tab tied to the activity. This screen gets navigateUp and popBackStack
    // as separate callbacks.
    addMorePrivacyScreen(
        onOpenUrl = { url -> UrlOpener.openCustomTab(activity, url) },
        navigateUp = navController::navigateUp,
        previousScreen = navController::popBackStack
    )

    // Here the navigateUp callback is popBackStack, not navController.navigateUp.
    recommendationsRoute(
        navigateUp = navController::popBackStack,
        openUrl = { url -> UrlOpener.openCustomTab(activity, url) },
    )

    addRecordSettingsScreen(mode = "more", onClose = navController::popBackStack)

    // As with downloads, the settings click uses "more", which matches the mode
    // addRecordSettingsScreen received above.
    addRecordsRoute(
        mode = "more",
        onBackClick = navController::popBackStack,
        onRecordClick = context::startFipRecord,
        onSettingClick = { navController.navigateToRecordSettings("more") }
    )

    addReminderSettingsDestination(onClose = navController::popBackStack)

    securityDestination(
        openUrl = { url -> UrlOpener.openCustomTab(activity, url) },
        navigateBack = navController::popBackStack,
    )

    selriRiaDestination(
        windowSizeClass = appState.windowSizeClass,
        onClickPrevious = { navController.popBackStack() },
    )
    addThemeScreen(navigateBack = navController::popBackStack)
    addVersionScreen(navigateBack = navController::popBackStack)
    addVideoModeDestination(navigateBack = navController::popBackStack)
}
