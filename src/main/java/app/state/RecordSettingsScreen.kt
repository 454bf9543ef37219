/*
 * Builds the record settings screen in Compose and registers it as a navigation destination.
 * RecordSettingsViewModel supplies three inputs: a margin state for two margin dropdowns, a quota
 * state for a usage bar, and a boolean LiveData for a switch. Each user choice goes straight back
 * to a view model setter, and the screen draws whatever state the view model reports on the next
 * composition. The route string "records_settings_" plus a caller-supplied suffix is built
 * separately in the navigate and register helpers, so both must receive the same suffix.
 */
package app.state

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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.activityhelper.AnalyticsTracker
import app.extension.navigateIfNotCurrent
import app.deeplink2.TopBarState
import app.glide.StringResources
import ui.common.SwitchWithLabel
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes

/**
 * Read-only dropdown whose field shows the chosen margin with a sign prefix. Picking an item
 * updates the field text locally, then reports the bare step value to the caller.
 */
@Composable
fun MarginDropDownMenu(
    modifier: Modifier = Modifier,
    label: String,
    currentMargin: Int,
    marginSteps: List<Int>,
    isNegative: Boolean,
    onNewMarginSelected: (newMargin: Int) -> Unit
) {
    // The sign only affects displayed text, never the reported value: isNegative true with step 15
    // shows "- 15 min." but passes 15 to onNewMarginSelected.
    val sign = if (isNegative) "-" else "+"
    // Opened and closed by toggling from the box. It is closed by a dismiss request or an item
    // click.
    val expanded = remember { mutableStateOf(false) }
    // Held in remember, so it is seeded from currentMargin once and afterwards replaced only by an
    // item click inside this composable.
    val labelText = remember { mutableStateOf("$sign $currentMargin min.") }

    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { expanded.value = !expanded.value },
        modifier = modifier
            .padding(vertical = 4.dp)
    ) {
        // readOnly plus enabled false blocks typing, so the empty onValueChange never matters.
        // menuAnchor positions the menu under this field.
        OutlinedTextField(
            value = labelText.value,
            onValueChange = {},
            readOnly = true,
            enabled = false,
            label = { Text(label, style = MaterialTheme.typography.labelMedium) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
            textStyle = MaterialTheme.typography.bodyMedium,
            modifier = modifier
                .menuAnchor()
                .fillMaxWidth()
        )
        // Uses the ExposedDropdownMenu from the box's scope, so it opens and closes with the same
        // expanded flag.
        ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
        ) {
            // Creates one item per step, in list order. An empty list opens an empty menu.
            for (marginStep in marginSteps) {
                // Uses the same format as the field label, so a click can copy this string into
                // the field as it is.
                val text = "$sign $marginStep min."
                // The click updates the label and closes the menu before the callback runs, so the
                // field shows the new text even if the caller does nothing.
                DropdownMenuItem(
                    text = {
                        Text(
                            text,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.End,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    },
                    onClick = {
                        labelText.value = text
                        expanded.value = false
                        onNewMarginSelected(marginStep)
                    }
                )
            }
        }
    }
}

/**
 * Top-level settings screen. screenType decides whether a title bar with a back action is drawn
 * above the content.
 */
@Composable
fun RecordSettingsScreen(screenType: TopBarState) {

    // Fetched through its FACTORY from the current ViewModelStoreOwner, so recompositions reuse
    // the same instance.
    val settingsViewModel = viewModel<RecordSettingsViewModel>(factory = RecordSettingsViewModel.FACTORY)
    val context: android.content.Context = LocalContext.current
    // Keyed on Unit, so the analytics message is sent once each time the screen enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        // When screen enters composition
        AnalyticsTracker.showMessage(
            context.getString(StringResources.analyticsViewRecordsSettings))
    }
    // Starts at false, so the switch shows off until the LiveData delivers its first value.
    val sendLocationToGpxBackend = settingsViewModel.observeBooleanSetting().observeAsState(false)

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the WithTopAppBar case draws a bar, wiring its onBackClick to the navigation icon.
        // Every other state adds nothing.
        when (screenType) {
            is TopBarState.WithTopAppBar ->
                topBarWithNavigation(
                    title = stringResource(StringResources.recordSettingsTitle),
                    onNavigationIconClick = screenType.onBackClick,
                    modifier = Modifier.statusBarsPadding()
                )

            else -> {
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(Gen8Sizes.instance.paddingS)

        ) {
            Text(
                stringResource(StringResources.recordMarginsTitle),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(
                    top = Gen8Sizes.instance.paddingS,
                    bottom = Gen8Sizes.instance.paddingS
                )
            )
            // Loading shows a spinner, Margins shows the two dropdowns, and any other state leaves
            // only the section title.
            when (settingsViewModel.getSettingsState()) {
                is MarginState.Loading -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                }

                is MarginState.Margins -> {
                    // Reads the current default margins and their allowed steps from the Margins
                    // state.
                    val margins = (settingsViewModel.getSettingsState() as MarginState.Margins).recordDefaultMargins
                    val steps = (settingsViewModel.getSettingsState() as MarginState.Margins).recordMarginSteps
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                            .fillMaxWidth()
                    ) {
                        // The start margin is labelled with a minus sign. Both dropdowns take
                        // weight 1f, so they split the row width equally.
                        MarginDropDownMenu(
                            modifier = Modifier.weight(1f),
                            label = stringResource(StringResources.recordStartMarginLabel),
                            currentMargin = margins.startMargin,
                            marginSteps = steps.startMarginSteps,
                            isNegative = true,
                            onNewMarginSelected = { settingsViewModel.setDefaultStartMargin(it) }
                        )
                        // Padding on an empty Spacer acts as the horizontal gap between the two
                        // dropdowns.
                        Spacer(modifier = Modifier.padding(start = Gen8Sizes.instance.paddingS))
                        // The end margin is shown with a plus sign. A selection goes to
                        // setDefaultEndMargin.
                        MarginDropDownMenu(
                            modifier = Modifier.weight(1f),
                            label = stringResource(StringResources.recordEndMarginLabel),
                            currentMargin = margins.endMargin,
                            marginSteps = steps.endMarginSteps,
                            isNegative = false,
                            onNewMarginSelected = { settingsViewModel.setDefaultEndMargin(it) }
                        )
                    }
                }

                else -> {
                    //Empty
                }
            }

            Text(
                stringResource(StringResources.recordQuotaTitle),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(
                    top = Gen8Sizes.instance.spacingXl,
                    bottom = Gen8Sizes.instance.paddingS
                )
            )
            // Binding the state to a val lets each branch use its fields through smart casts.
            when (val uploadState = settingsViewModel.getQuotaState()) {
                is UploadState.Quota -> {
                    Text(
                        uploadState.message,
                        modifier = Modifier.padding(bottom = Gen8Sizes.instance.paddingS),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Bar: filled part sized by the percentage, then the remaining track
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                            .height(10.dp)
                            .fillMaxWidth()
                    ) {
                        // fillMaxWidth takes a fraction, so percent must be in the 0 to 1 range.
                        // For example, 0.25 fills a quarter of the bar.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(uploadState.percent)
                                .background(MaterialTheme.colorScheme.onTertiaryContainer)
                        )
                        // Row measures children in order, so this box fills only the width left
                        // after the filled part and draws the remaining track.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth()
                                .background(MaterialTheme.colorScheme.tertiary)
                        )
                    }
                }

                is UploadState.Error -> {
                    // Shows the error message in place of the bar.
                    Text(
                        uploadState.message,
                        modifier = Modifier.padding(bottom = Gen8Sizes.instance.paddingS),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                is UploadState.Empty -> {
                    // Empty shows a spinner while there is no quota data.
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                }

                else -> {
                }
            }
            Text(
                stringResource(StringResources.recordOptionTitle),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(
                    top = Gen8Sizes.instance.spacingXl,
                    bottom = Gen8Sizes.instance.paddingS
                )
            )
            // The checked value comes from the LiveData, so a toggle shows only after the view
            // model emits the new value set through setBooleanSetting.
            SwitchWithLabel(
                label = stringResource(StringResources.recordOptionLabel),
                checked = sendLocationToGpxBackend.value,
                onStateChange = { settingsViewModel.setBooleanSetting(it) }
            )
        }

    }
}

/**
 * Builds the same route as addRecordSettingsScreen. For example, from "home" navigates to
 * "records_settings_home".
 */
fun NavController.navigateToRecordSettings(from: String) =
    this.navigateIfNotCurrent("records_settings_$from")

/**
 * Registers one destination per suffix, so the screen can sit in several graphs under distinct
 * routes.
 */
fun NavGraphBuilder.addRecordSettingsScreen(from: String,onBackClick: () -> Unit) {
    composable(route = "records_settings_$from") {
        // Always shows the top bar and passes the caller's back callback to it.
        RecordSettingsScreen(TopBarState.WithTopAppBar(onBackClick))
    }
}
