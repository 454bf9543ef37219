/*
 * Builds the app's root screen inside the theme, and adapts navigation to the window width. A deep
 * link is handed to the shared nav controller. Several background checks are placed before the
 * main layout: device time, privacy (only when not launched after login), remote status and
 * background restriction. The time-check result is pushed into the application's feature config.
 * Compact widths get a bottom navigation bar and other widths a side rail. Both read top-level
 * destinations and the current destination from the same AppState. They mark the selected item
 * through a case-insensitive route match over the destination hierarchy.
 */
package app.state2

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import app.activityhelper.ActivityHelper
import app.background.BackgroundRestrictedCheck
import app.cast.CastViewModel
import app.deeplink2.DeepLink
import app.extension.handleDeepLink
import app.glide.Ids
import app.glide.StringResources
import app.more.Gen8NavHost
import app.update.RemoteStatusBackground
import app.viewbinding.MiniCastControlBinding
import components.gen8ButtonColors
import checktime.CheckTimeBackground
import checktime.CheckTimeViewModel
import com.welvelia.android.gen8.core.Gen8Application
import org.slf4j.LoggerFactory
import evvono.Gen8EvvoNo
import privacy2.PrivacyBackground
import ui.notification.Notification
import ui.theme.CastTextStyles
import ui.theme.Gen8Sizes
import ui.theme.Gen8Theme
import ui.theme.darkBrandPrimary

private val logger = LoggerFactory.getLogger("Gen8App")

/**
 * The default AppState comes from rememberAppState with the window size class and login flag, so
 * callers only pass one to share or replace that state; appState.launchedAfterLogin, not the
 * parameter, decides the privacy check below.
 */
@ExperimentalMaterial3Api
@Composable
fun Gen8App(
    windowSizeClass: WindowSizeClass,
    launchedAfterLogin: Boolean,
    deepLink: DeepLink?,
    onDeepLinkToNavigateToConsumed: () -> Unit,
    appState: AppState = rememberAppState(windowSizeClass, launchedAfterLogin)
) {
    // Obtained through viewModel(), so the same instance is returned across recompositions for the
    // current ViewModelStoreOwner; its validFlow drives the feature-config effect further down.
    val cvm: CheckTimeViewModel = viewModel()
    Gen8Theme {
        val context = LocalContext.current

        // Keyed on the deepLink object, so the block runs again only when a different link arrives
        // or the composable re-enters composition; a null link does nothing.
        LaunchedEffect(deepLink, block = {
            deepLink?.let {
                appState.navController.handleDeepLink(deepLink = it)
                // Signals the caller after navigation so it can clear the link; otherwise a
                // restart of this effect with the same link would navigate a second time.
                onDeepLinkToNavigateToConsumed()
            }
        })

        // The same small padding is applied to the time-check card and the remote-status card
        // below.
        val padding = Gen8Sizes.instance.paddingS
        // Gets the localized invalid-time message and the themed button colors; its button spans
        // the full width and has 4dp rounded corners.
        CheckTimeBackground(
            modifier = Modifier.padding(padding),
            text = stringResource(id = StringResources.time_invalid_please_check_time_message),
            buttonModifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(4.dp),
            colors = gen8ButtonColors(),
        )

        Gen8EvvoNo()

        // Requires LocalContext to be an Activity, since the lambda casts it to open the privacy
        // URL in a custom tab.
        if (!appState.launchedAfterLogin) {
            PrivacyBackground { url ->
                ActivityHelper.openCustomTab(context as Activity, url)
            }
        }

        RemoteStatusBackground(
            modifier = Modifier.padding(Gen8Sizes.instance.paddingS),
            shape = RoundedCornerShape(4.dp),
            colors = gen8ButtonColors(),
        )

        BackgroundRestrictedCheck()

        // Starts at false, so before validFlow emits, the effect below first reports false to the
        // feature config.
        val time = cvm.validFlow.collectAsState(initial = false)

        // Forwards every new value of the time check to the application's feature config
        LaunchedEffect(time.value, block = {
            (context.applicationContext as Gen8Application).featureConfig.setShowDeviceTimeError(time.value)
        })

        // The content Row below takes the scaffold's inner padding plus only the horizontal
        // safe-drawing insets, leaving vertical insets to the scaffold and bar.
        Scaffold(
            bottomBar = {
                if (appState.isCompactWidth) {
                    // Shown in the bottom slot only for compact width; selecting an item calls
                    // appState.navigateToTopLevel with that destination.
                    Gen8NavigationBar(
                        destinations = appState.topLevelDestinations,
                        onNavigateToDestination = appState::navigateToTopLevel,
                        currentDestination = appState.currentDestination
                    )
                }
            }
        ) { innerPaddings ->
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPaddings)
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                if (appState.isNotCompactWidth) {
                    // The rail applies its own safe-drawing padding, since it sits at the screen
                    // edge outside the scaffold's bottom bar.
                    Gen8NavigationRail(
                        destinations = appState.topLevelDestinations,
                        onNavigateToDestination = appState::navigateToTopLevel,
                        currentDestination = appState.currentDestination,
                        modifier = Modifier.safeDrawingPadding(),
                    )
                }
                // Notification is declared after the Column, so it is drawn on top of the nav host
                // and cast controller, anchored at the top start.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // weight(1f) lets the nav host fill whatever height remains after the mini
                        // controller is measured, keeping the controller pinned beneath it.
                        Gen8NavHost(
                            appState = appState,
                            modifier = Modifier.weight(1f),
                        )
                        CastMiniController()
                    }
                    Notification()
                }
            }
        }

    }
}

/**
 * Renders nothing unless casting is available and the context is a FragmentActivity. The fragment
 * manager is needed both to inflate the fragment-hosting layout and to remove that fragment later.
 */
@Composable
fun CastMiniController(
    modifier: Modifier = Modifier,
    castViewModel: CastViewModel = viewModel(factory = CastViewModel.getViewModelFactory())
) {
    if (castViewModel.isCastAvailable()) {
        // Leaves the composable early, so no layout and no dispose handler are set up when the
        // host is not a FragmentActivity.
        val activity = LocalContext.current as? FragmentActivity ?: return
        Box(
            modifier = modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.BottomEnd
        ) {
            AndroidViewBinding(MiniCastControlBinding::inflate)
            // The inflated layout hosts a fragment that must be removed when this leaves the composition
            DisposableEffect(Unit) {
                // Looks up the fragment by its layout id and removes it only if it exists;
                // commitAllowingStateLoss keeps the removal from throwing when the activity has
                // already saved its state.
                onDispose {
                    val miniControllerFragment =
                        activity.supportFragmentManager.findFragmentById(Ids.cast_mini_controller)
                    if (miniControllerFragment != null) {
                        activity.supportFragmentManager.beginTransaction()
                            .remove(miniControllerFragment)
                            .commitAllowingStateLoss()
                    }
                }
            }
        }
    }
}

/**
 * Fixed 72dp bar with a shadow the size of the gutter; tonalElevation 0 keeps the container the
 * plain background color instead of a tinted surface.
 */
@Composable
fun Gen8NavigationBar(
    destinations: List<TopLevelDestination>,
    onNavigateToDestination: (TopLevelDestination) -> Unit,
    currentDestination: NavDestination?,
) {
    NavigationBar(
        modifier = Modifier
            .height(72.dp)
            .shadow(Gen8Sizes.instance.gutter),
        containerColor = MaterialTheme.colorScheme.background,
        contentColor = MaterialTheme.colorScheme.onBackground,
        tonalElevation = 0.dp,
    ) {
        // Each item is selected when the current destination's hierarchy matches it. That choice
        // swaps in the selected icon and the primary-colored label style, and other items use
        // secondary. Color.Unspecified keeps the drawable's own colors.
        destinations.forEach { destination ->
            val selected = currentDestination.isDestinationSelected(destination)
            NavigationBarItem(
                selected = selected,
                onClick = { onNavigateToDestination(destination) },
                icon = {
                    Icon(
                        painter = painterResource(id = if (selected) destination.iconSelected else destination.icon),
                        contentDescription = stringResource(id = destination.title),
                        modifier = Modifier.align(Alignment.CenterVertically),
                        tint = Color.Unspecified
                    )
                },
                label = {
                    Text(
                        text = stringResource(id = destination.title),
                        style = if (selected) CastTextStyles.selectedNavigationLabel().copy(color = MaterialTheme.colorScheme.primary) else CastTextStyles.navigationLabel().copy(
                            color = MaterialTheme.colorScheme.secondary
                        ),
                        textAlign = TextAlign.Center,
                    )
                },
                alwaysShowLabel = true
            )
        }
    }
}

/**
 * Mirrors the navigation bar's selection, icon and label rules; the caller's modifier receives the
 * gutter shadow, and labels get extra bottom padding.
 */
@Composable
fun Gen8NavigationRail(
    destinations: List<TopLevelDestination>,
    onNavigateToDestination: (TopLevelDestination) -> Unit,
    currentDestination: NavDestination?,
    modifier: Modifier = Modifier,
) {
    NavigationRail(
        modifier = modifier.shadow(Gen8Sizes.instance.gutter),
    ) {
        destinations.forEach { destination ->
            val selected = currentDestination.isDestinationSelected(destination)
            NavigationRailItem(
                selected = selected,
                onClick = { onNavigateToDestination(destination) },
                icon = {
                    Icon(
                        painter = painterResource(id = if (selected) destination.iconSelected else destination.icon),
                        contentDescription = stringResource(id = destination.title),
                        tint = Color.Unspecified
                    )
                },
                label = {
                    Text(
                        text = stringResource(id = destination.title),
                        modifier = Modifier.padding(bottom = Gen8Sizes.instance.paddingXs),
                        style = if (selected) CastTextStyles.selectedNavigationLabel().copy(color = MaterialTheme.colorScheme.primary) else CastTextStyles.navigationLabel().copy(
                            color = MaterialTheme.colorScheme.secondary
                        ),
                        textAlign = TextAlign.Center,
                    )
                },
                alwaysShowLabel = true
            )
        }
    }
}

/**
 * Public entry point for selection checks; it only forwards to the private hierarchy matcher, so a
 * nullable current destination is accepted as is.
 */
fun NavDestination?.isDestinationSelected(
    topLevelDestination: TopLevelDestination,
) = this.hierarchyContainsDestination(topLevelDestination)

/**
 * Matches a route, without its query, against the destination's enum name ignoring case, so a route
 * "home" matches HOME and "replay_vod?initialPage={initialPage}" REPLAY_VOD. A null current
 * destination, or a destination without a route, never matches. Because the
 * whole hierarchy is walked, a screen nested inside a top-level graph still selects that graph's
 * item.
 */
private fun NavDestination?.hierarchyContainsDestination(destination: TopLevelDestination): Boolean {
    // hierarchy yields the destination itself and then each parent graph; any stops at the first
    // match, and the trailing elvis turns a null receiver into false.
    return this?.hierarchy?.any {
        it.route?.substringBefore('?')?.equals(destination.name, ignoreCase = true) ?: false
    } ?: false
}
