/*
 * Builds the reminder settings screen in Compose and registers it as a navigation route.
 * ReminderSettingsScreen gets ReminderSettingsViewModel and calls initData on first composition
 * and on every ON_RESUME. It shows the view model's values through a radio list for the reminder
 * delay and one ReminderEditSetting row per permission. Taps go back to the view model: the chosen
 * delay goes to setDelayBeforeProgramStartsInMinutes, and each permission row passes the Activity
 * to a view model method.
 */
package app.reminder

import android.app.Activity
import android.os.Build
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.activityhelper.AnalyticsTracker
import app.deeplink2.TopBarState
import app.extension.navigateIfNotCurrent
import app.glide.Drawables
import app.glide.StringResources
import components.Gen8RadioButton
import ui.common.topBarWithNavigation
import ui.theme.Gen8Sizes

/**
 * Draws one tappable row with a leading selected or unselected icon, a label and a trailing icon;
 * a tap anywhere on the row calls onClick.
 */
@Composable
fun ReminderEditSetting(@StringRes stringRes: Int, selected: Boolean, onClick: () -> Unit) {
    val gen8Sizes = Gen8Sizes.instance
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = gen8Sizes.paddingS, vertical = gen8Sizes.paddingXs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Color.Unspecified keeps the drawable's own colours, while the trailing icon is tinted
        // with onBackground.
        Icon(
            painter = painterResource(if (selected) Drawables.iconSelected else Drawables.iconUnselected),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified
        )
        // weight(1f) makes the label fill the space between the two icons, which pushes the
        // trailing icon to the end of the row.
        Text(
            text = stringResource(id = stringRes),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = gen8Sizes.paddingXs),
            style = MaterialTheme.typography.bodyMedium
        )
        Icon(
            painter = painterResource(id = Drawables.iconTrailing),
            contentDescription = null,
            modifier = Modifier.align(Alignment.CenterVertically),
            tint = MaterialTheme.colorScheme.onBackground
        )
    }
}

/**
 * Shows radio options for delays of 5, 15, 30 and 60 minutes and passes the minute value, not the
 * label, to onOptionSelected. The selection belongs to the caller; this composable only shows
 * selectedMinutes.
 */
@Composable
fun ReminderRadioButtonComponent(
    selectedMinutes: Int,
    onOptionSelected: (Int) -> Unit,
) {
    // List of available options (in minutes)
    val options = listOf(
        5 to stringResource(StringResources.reminderDelay5Min),
        15 to stringResource(StringResources.reminderDelay15Min),
        30 to stringResource(StringResources.reminderDelay30Min),
        60 to stringResource(StringResources.reminderDelay60Min)
    )

    // Find the currently selected option - handle null case properly
    val selectedOption = options.firstOrNull { it.first == selectedMinutes }

    val gen8Sizes = Gen8Sizes.instance
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = gen8Sizes.paddingS)
            .padding(top = gen8Sizes.paddingS),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // If selectedMinutes matches no option, for example 10, selectedOption is null, isSelected
        // is false for all four rows and no button is checked.
        options.forEach { option ->
            val isSelected = option == selectedOption

            // The selectable row and the radio button both send the same option.first, so tapping
            // the label or the button picks the same delay.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = isSelected,
                        onClick = { onOptionSelected(option.first) }
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Gen8RadioButton(
                    selected = isSelected,
                    onClick = { onOptionSelected(option.first) }
                )

                Text(
                    text = option.second,
                    modifier = Modifier.padding(start = 4.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

@Composable
fun ReminderSettingsScreen(screenType: TopBarState) {
    val viewModel : ReminderSettingsViewModel = viewModel(factory = ReminderSettingsViewModel.FACTORY)
    val context = LocalContext.current
    // The cast requires the screen to be composed with an Activity as LocalContext, otherwise it
    // throws ClassCastException.
    val activity = (LocalContext.current as Activity)
    // Keyed on Unit, so it runs once each time the screen enters composition: it logs the
    // analytics event named by the localized string, then loads the view model data.
    LaunchedEffect(Unit) {
        val message = context.getString(StringResources.eventViewMoreAlert)
        AnalyticsTracker.trackEvent(message)
        viewModel.initData()
    }
    // Passed to the radio list as selectedMinutes, so the checked delay comes from the view model,
    // not from local state.
    val notifyBeforeMinutes = viewModel.delayInMinutes
    val gen8Sizes = Gen8Sizes.instance
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the WithTopAppBar state draws the bar; its onBackClick becomes the navigation icon
        // action.
        if (screenType is TopBarState.WithTopAppBar) {
            topBarWithNavigation(
                title = stringResource(StringResources.reminderSettingsTitle),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
        }
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header above the delay options
            Text(
                text = stringResource(StringResources.reminderDelayHeader),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = gen8Sizes.paddingS),
                style = MaterialTheme.typography.bodyMedium
            )

            // The list keeps no selection of its own, so every choice goes straight to the view
            // model.
            ReminderRadioButtonComponent(
                selectedMinutes = notifyBeforeMinutes,
                onOptionSelected = { minutes ->
                    viewModel.setDelayBeforeProgramStartsInMinutes(minutes)
                }
            )
            Divider(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(vertical = gen8Sizes.spacingL)
            )
            Text(
                text = stringResource(StringResources.reminderPermissionsHeader),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = gen8Sizes.paddingS)
                    .padding(bottom = gen8Sizes.spacingL),
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ReminderEditSetting(
                    StringResources.reminderDndSetting,
                    selected = !viewModel.dndBypassEnabled,
                    onClick = { viewModel.requestNotificationPolicyAccess(activity) }
                )
            }
            ReminderEditSetting(
                StringResources.reminderNotificationsSetting,
                selected = viewModel.remindersEnabled,
                onClick = { viewModel.openNotificationSettings(activity) }
            )
            // Notification channels exist from API 26, and this row appears only while
            // remindersEnabled is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && viewModel.remindersEnabled) {
                ReminderEditSetting(
                    StringResources.reminderChannelSetting,
                    selected = viewModel.notificationChannelEnabled,
                    onClick = { viewModel.createNotificationChannel(activity) }
                )
            }
            // The exact alarm row is shown only from API 31 upward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ReminderEditSetting(
                    StringResources.reminderExactAlarmSetting,
                    selected = viewModel.exactAlarmsEnabled,
                    onClick = { viewModel.requestExactAlarmAccess(activity) }
                )
            }
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner: if the owner changes, the old observer is removed through
    // ObserverDisposable and a new one is added to the new owner.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Calls initData again on each resume, for example after returning from a system
                // settings screen opened by a row. addObserver replays events up to the owner's
                // current state, so an owner that is already resumed sends ON_RESUME right away,
                // and initData can run here as well as in the LaunchedEffect.
                Lifecycle.Event.ON_RESUME -> viewModel.initData()
                else -> {}
            }
        }
        // Add the observer to the lifecycle
        lifecycleOwner.lifecycle.addObserver(observer)
        // DisposableEffect must end with a DisposableEffectResult; ObserverDisposable takes the
        // place of onDispose and removes this exact observer.
        ObserverDisposable(lifecycleOwner, observer)
    }
}

/**
 * The navigate helper and the destination registration both use this route, so they reach the same
 * screen only while they share this constant.
 */
private const val MoreReminderSettingsRoute = "more_reminder_settings"
fun NavController.navigateToReminderSettings() {
    navigateIfNotCurrent(MoreReminderSettingsRoute)
}

/**
 * Registers the screen under the route and always shows the top app bar, with its back arrow wired
 * to onBackClick.
 */
fun NavGraphBuilder.addReminderSettingsDestination(onBackClick: () -> Unit) {
    composable(MoreReminderSettingsRoute) {
        ReminderSettingsScreen(TopBarState.WithTopAppBar(onBackClick))
    }
}
