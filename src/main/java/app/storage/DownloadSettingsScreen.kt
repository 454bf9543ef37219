/*
 * Shows the download settings screen: two switches bound to download preferences and a
 * three-segment storage bar with a matching legend. The composable gets DeviceStorageViewModel
 * from a factory and observes three LiveData streams as Compose state. The switches display only
 * the observed values, and their toggles go to view model setters. The two NavGraphBuilder and
 * NavController extensions build the same "download_settings_" route from a caller-supplied
 * suffix, so a screen registered with one suffix is reached only by navigating with that same
 * suffix.
 */
package app.storage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.activityhelper.AnalyticsTracker
import app.deeplink2.TopBarState
import app.extension.navigateIfNotCurrent
import app.glide.StringResources
import ui.common.SwitchWithLabel
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val logger: Logger = LoggerFactory.getLogger("DownloadSettingsScreen")
/**
 * The top app bar with its back button is drawn only for TopBarState.WithTopAppBar; any other
 * state shows the settings content with no bar.
 */
@Composable
fun DownloadSettingsScreen(screenType: TopBarState,) {
    // viewModel returns the instance held by the current ViewModelStoreOwner, so recompositions
    // reuse the same view model.
    val deviceStorageViewModel: DeviceStorageViewModel = viewModel(factory = DeviceStorageViewModel.getFactory())
    val context = LocalContext.current
    // Keying on Unit runs the effect once each time the screen enters composition, not on every
    // recomposition, so the analytics message is not repeated while the screen stays shown.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackMessage(context.getString(StringResources.downloadSettingsView), )
    }
    // With no initial value this state is null until the LiveData emits, and the whole storage
    // section below is skipped until then.
    val deviceSpace by deviceStorageViewModel.observeDeviceSpace(context).observeAsState()
    // Both switches start unchecked because of the false initial value, until their LiveData
    // delivers a stored value.
    val autoUpdateEnabled by deviceStorageViewModel.observeAutoUpdateEnabled().observeAsState(false)
    val cleanupEnabled by deviceStorageViewModel.observeCleanupEnabled().observeAsState(false)
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The type check smart-casts screenType, which makes onBackClick reachable for the
        // navigation icon.
        if (screenType is TopBarState.WithTopAppBar) {
            topBarWithNavigation (
                title = stringResource(StringResources.downloadSettingsTitle),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
        }
        Column(
            modifier = Modifier.padding(Gen8Sizes.instance.paddingS),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(stringResource(StringResources.downloadSettingsDescription), style = MaterialTheme.typography.bodyMedium)

            Text(stringResource(StringResources.downloadSettingsOptionsTitle), modifier = Modifier.padding(top = Gen8Sizes.instance.spacingXl, bottom = Gen8Sizes.instance.paddingS), style = MaterialTheme.typography.titleSmall)
            // checked comes only from the observed state, and onStateChange just forwards to the
            // view model, so the switch changes position only after the LiveData emits the new
            // value.
            SwitchWithLabel(
                label = stringResource(StringResources.downloadAutoUpdateLabel),
                secondaryLabel = stringResource(StringResources.downloadAutoUpdateDescription),
                checked = autoUpdateEnabled,
                onStateChange = {
                    deviceStorageViewModel.setAutoUpdateEnabled(it)
                }
            )
            SwitchWithLabel(
                label = stringResource(StringResources.downloadCleanupLabel),
                secondaryLabel = stringResource(StringResources.downloadCleanupDescription),
                checked = cleanupEnabled,
                onStateChange = {
                    deviceStorageViewModel.setCleanupEnabled(it)
                }
            )

            Text(stringResource(StringResources.downloadSettingsStorageTitle), modifier = Modifier.padding(top = Gen8Sizes.instance.spacingXl, bottom = Gen8Sizes.instance.paddingS), style = MaterialTheme.typography.titleSmall)
            // The lambda parameter shadows the outer nullable state with its non-null value.
            deviceSpace?.let { deviceSpace ->
                // Storage bar: used space, app space, then the rest filled as free space
                Row(
                    modifier = Modifier
                        .height(10.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The first segment's fraction is taken against the full row width, so a used
                    // share of 0.5 fills half the bar.
                    Box(modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(deviceSpace.usedSpacePercent.toFloat())
                        .background(MaterialTheme.colorScheme.onTertiary))
                    // This fraction is measured against the width left after the used segment, so
                    // the app share is divided by that remainder. With used 0.5 and app 0.2, this
                    // box gets 0.4 of the remaining half, which is 20% of the bar.
                    val remainingFraction = 1f - deviceSpace.usedSpacePercent.toFloat()
                    // When used is 1 or more, the remainder is zero or negative, so the app
                    // segment gets width 0 and no division happens. The cap matters when the app
                    // share exceeds the remainder: used 0.8 and app 0.3 give 0.3 / 0.2 = 1.5,
                    // capped to 1, so the app segment fills the rest and the free segment gets no
                    // width.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(if (remainingFraction > 0f) (deviceSpace.appSpacePercent.toFloat() / remainingFraction).coerceAtMost(1f) else 0f)
                            .background(Gen8ThemeValues.instance.colors.brand)
                    )
                    // With no fraction, this box takes whatever width the first two segments left,
                    // so the free segment's size is never computed from availableSpaceLabel's
                    // data.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.tertiary)
                    )
                }
                Spacer(modifier = Modifier.padding(top = Gen8Sizes.instance.paddingS))
                // The legend rows use the same colors in the same order as the bar segments, so
                // each label matches its segment.
                StorageLegend(MaterialTheme.colorScheme.onTertiary, deviceSpace.usedSpaceLabel)
                StorageLegend(Gen8ThemeValues.instance.colors.brand, deviceSpace.appSpaceLabel)
                StorageLegend(MaterialTheme.colorScheme.tertiary, deviceSpace.availableSpaceLabel)
            }
        }
    }
}

/**
 * Draws one legend row: a square color swatch followed by its label, centered vertically.
 */
@Composable
private fun StorageLegend(color: Color, text: String) {
    Row(
        modifier = Modifier
            .padding(top = Gen8Sizes.instance.paddingXs),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(10.dp)
                .background(color)
        )
        Spacer(modifier = Modifier.padding(start = Gen8Sizes.instance.paddingS))
        Text(text, style = MaterialTheme.typography.bodySmall)

    }
}

/**
 * The from suffix becomes part of the route, so the screen can be registered under several
 * distinct routes, each with its own back handler.
 */
fun NavGraphBuilder.downloadSettingsScreen(from: String, onBackClick: () -> Unit) {
    composable("download_settings_$from") { DownloadSettingsScreen(TopBarState.WithTopAppBar(onBackClick)) }
}

/**
 * from must match the suffix passed to downloadSettingsScreen, or the route string will not match
 * any registered destination.
 */
fun NavController.navigateToDownloadSettings(from: String) {
    navigateIfNotCurrent("download_settings_$from")
}
