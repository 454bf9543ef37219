/*
 * Shows a scrolling settings screen with two switches, each bound to a view model flow: flipping
 * one writes the new value back through the view model and logs a setting event, while entering
 * the screen logs a screen event once. The two extension functions register the screen and
 * navigate to it under one shared route string.
 */
package app.settings3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.extension.navigateIfNotCurrent
import app.activityhelper.AnalyticsTracker
import app.glide.StringResources
import ui.common.SwitchWithLabel
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes

@Composable
fun VideoModeScreen(onBackClick: () -> Unit) {

    // The view model comes from the shared factory, so both switches read and write one instance
    // for this screen.
    val viewModel = viewModel<SettingsViewModel>(factory = SettingsViewModel.factory)

    val context = LocalContext.current
    // Keyed on Unit, the effect runs once when the screen enters composition, not on each
    // recomposition, so the screen event is logged once per visit.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackScreenAction(context.getString(StringResources.menu_title_video))
    }

    // Both switches render as off until their flows emit, because of the false initial value.
    val isLevel3Enabled by viewModel.primaryStateFlow.collectAsState(initial = false)

    val isPlayReadyEnabled by viewModel.secondaryStateFlow.collectAsState(initial = false)

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        topBarWithNavigation(
            title = stringResource(id = StringResources.menu_video_title),
            onNavigationIconClick = onBackClick,
            modifier = Modifier.statusBarsPadding()
        )

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(horizontal = Gen8Sizes.paddingS)
                .verticalScroll(rememberScrollState())
        ) {

            // The first subtitle is a format string that gets filled with the app name.
            Text(
                text = String.format(stringResource(id = StringResources.menu_video_subtitle_1), stringResource(id = StringResources.app_name)),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Justify,
            )

            Text(
                text = stringResource(id = StringResources.menu_video_subtitle_2),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(top = Gen8Sizes.spacingXl, bottom = Gen8Sizes.paddingS)
            )

            // The view model is updated before the analytics call, and the logged value is the
            // boolean as text, either true or false.
            SwitchWithLabel(
                label = stringResource(id = StringResources.menu_video_level3),
                checked = isLevel3Enabled,
                onStateChange = { value ->
                    viewModel.setPrimaryEnabled(value)
                    AnalyticsTracker.trackSettingAction(context.getString(StringResources.action_video_mode_level_3), "$value")
                }
            )

            SwitchWithLabel(
                label = stringResource(id = StringResources.menu_video_playready),
                checked = isPlayReadyEnabled,
                onStateChange = { value ->
                    viewModel.setSecondaryEnabled(value)
                    AnalyticsTracker.trackSettingAction(context.getString(StringResources.action_video_mode_playready), "$value")
                }
            )

        }

    }

}

/**
 * This route must match the one registered in videoModeScreen below, or navigation will not find
 * this destination.
 */
fun NavController.navigateToVideoMode() = navigateIfNotCurrent(route = "more_video_mode")

/**
 * Adds the destination to the graph. The caller supplies the back action, which the top bar's
 * navigation icon invokes.
 */
fun NavGraphBuilder.videoModeScreen(onBackClick: () -> Unit) =
    composable(route = "more_video_mode") { VideoModeScreen(onBackClick) }
