/*
 * Shows the user's connected devices with a delete control on each, and registers that screen as a
 * navigation destination. ConnectedDevicesScreen reads uiState from ConnectedDevicesViewModel and
 * shows a loading placeholder, an error text, or a lazy list of DeviceItem rows. Tapping a row's
 * delete icon stores that device id in saveable state, which opens ConfirmDeleteDeviceDialog.
 * Confirming clears the id and calls checkDeviceStatus on an IO coroutine: success clears
 * MaxDevicesViewModel's isMaxDeviceReached flag, and failure sends an error notification through
 * notifyDevice. The route carries an optional headerResId, and when it is 0 the screen shows a
 * plural device count instead of a custom header.
 */
package devices

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.activityhelper.AnalyticsTracker
import app.deeplink2.TopBarState
import app.device.DeleteStatus
import app.device.Device
import app.dialog.reset.BaseDialog
import app.extension.navigateIfNotCurrent
import app.glide.Drawables
import app.glide.NotificationIconRes
import app.glide.PluralsIds
import app.glide.StringResources
import app.model.Outcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import notification.NotificationBuilder
import ui.common.topBarWithNavigation
import components.FavoritesScreenUi
import ui.theme.Gen8Sizes

private val logger = LoggerFactory.getLogger("ConnectedDevicesScreen")

@Composable
fun ConfirmDeleteDeviceDialog(onConfirmClick: () -> Unit, onCancelClick: () -> Unit) {
    BaseDialog(
        title = stringResource(StringResources.delete_device_dialog_title),
        message = stringResource(StringResources.delete_device_dialog_message),
        onDismiss = onCancelClick,
        primaryButtonLabel = stringResource(StringResources.delete_device_dialog_confirm),
        onPrimaryButtonClick = onConfirmClick,
        secondaryButtonLabel = stringResource(StringResources.dialog_cancel),
        onSecondaryButtonClick = onCancelClick
    )
}

@Composable
fun ConnectedDevicesScreen(
    @StringRes headerResId: Int,
    screenType: TopBarState
) {
    val viewModel = viewModel<ConnectedDevicesViewModel>(
        factory = ConnectedDevicesViewModel.factory
    )
    // This view model is fetched here only so that a successful delete can reset its
    // isMaxDeviceReached flag.
    val maxDevicesViewModel = viewModel<MaxDevicesViewModel>(
        factory = MaxDevicesViewModel.factory
    )
    val context = LocalContext.current

    // The Unit key runs this effect once each time the screen enters composition, so the screen
    // view is tracked once rather than on every recomposition.
    LaunchedEffect(Unit) {
        context.getString(StringResources.connected_devices_tracking_name).let {
            AnalyticsTracker.trackScreen(it)
        }
    }

    val uiState = viewModel.uiState
    // Holds the id of the device waiting for confirmation, and null means no dialog is shown;
    // rememberSaveable keeps it across configuration changes so an open dialog reappears.
    var selectedDeviceId by rememberSaveable { mutableStateOf<String?>(null) }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the WithTopAppBar variant gets a top bar, and it supplies the back handler; any
        // other TopBarState renders the content without one.
        if (screenType is TopBarState.WithTopAppBar) {
            topBarWithNavigation(
                title = stringResource(StringResources.connected_devices_title),
                onNavigationIconClick = screenType.onBackClick,
                modifier = Modifier.statusBarsPadding()
            )
        }
        when {
            // isLoading is checked before inError, so a state with both flags set shows the
            // loading placeholder.
            uiState.isLoading -> FavoritesScreenUi()
            uiState.inError -> Text(
                text = stringResource(StringResources.connected_devices_error),
                modifier = Modifier.padding(horizontal = Gen8Sizes.paddingS),
                style = MaterialTheme.typography.bodyMedium
            )

            else -> {
                // The scope belongs to this branch of the when, so if uiState switches to loading
                // or error, the scope leaves composition and is cancelled along with any delete
                // still running in it.
                val coroutineScope = rememberCoroutineScope()
                LazyColumn(
                    modifier = Modifier.padding(start = Gen8Sizes.paddingS),
                    contentPadding = PaddingValues(vertical = Gen8Sizes.paddingS)
                ) {
                    item {
                        val modifier = Modifier.padding(
                            end = Gen8Sizes.paddingS,
                            bottom = 10.dp
                        )
                        // A value of 0 means no custom header, for example when the route omits
                        // headerResId; with three devices, the plural string is then chosen for
                        // count 3 and formatted with 3.
                        if (headerResId != 0) {
                            Text(
                                text = stringResource(headerResId),
                                modifier,
                                style = MaterialTheme.typography.titleSmall
                            )
                        } else {
                            Text(
                                text = pluralStringResource(
                                    id = PluralsIds.connected_devices_count,
                                    count = uiState.devices.size,
                                    formatArgs = *arrayOf(uiState.devices.size)
                                ),
                                modifier = modifier,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                    // With key set to null, rows are keyed by position, so any row state follows
                    // the index rather than the device id when the list changes.
                    items(
                        count = uiState.devices.size,
                        key = null,
                        itemContent = { index ->
                            val device = uiState.devices[index]
                            DeviceItem(
                                device = device,
                                onDeviceClick = {
                                    selectedDeviceId = it
                                }
                            )
                        }
                    )
                }

                // The dialog stays up as long as an id is selected, and the confirm lambda
                // captures that id as it.
                selectedDeviceId?.let {
                    // The string is resolved during composition because stringResource cannot be
                    // called inside the coroutine below.
                    val error = stringResource(StringResources.delete_device_error)
                    ConfirmDeleteDeviceDialog(
                        onConfirmClick = {
                            // Close the dialog, then delete the device and report the outcome
                            coroutineScope.launch(context = Dispatchers.IO) {
                                // Clearing the selection first closes the dialog at once; the
                                // captured it still holds the id for the call that follows.
                                selectedDeviceId = null
                                // The Outcome decides the follow-up: on Success the flag is set to
                                // false through a property reference, and on Failure a
                                // notification is built.
                                viewModel.checkDeviceStatus(deviceId = it)
                                    .let { result ->
                                        when (result) {
                                            is Outcome.Success -> maxDevicesViewModel::isMaxDeviceReached.set(
                                                false
                                            )

                                            is Outcome.Failure -> {
                                                // The builder gets the error string resolved earlier
                                                // as its title plus an error icon, and it is handed
                                                // to the view model rather than shown here.
                                                NotificationBuilder()
                                                    .withTitle(
                                                        error
                                                    )
                                                    .withLeftIcon(
                                                        NotificationIconRes.notification_error,
                                                        Drawables.ic_notification_error
                                                    )
                                                    .let { builder ->
                                                        viewModel.notifyDevice(builder)
                                                    }
                                            }
                                        }
                                    }
                            }
                        },
                        onCancelClick = { selectedDeviceId = null }
                    )
                }
            }
        }
    }
}

@Composable
private fun DeviceItem(device: Device, onDeviceClick: (String) -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // weight(1f) gives the name all the width left over after the 48dp trailing element, and a
        // long name is cut to one line with an ellipsis.
        Text(
            text = device.deviceName,
            modifier = Modifier.fillMaxWidth().weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
        // While the device is DELETING, a spinner takes the icon's place, so no further delete tap
        // is possible; both occupy 48dp, and the spinner's 10dp padding leaves a 28dp ring.
        if (device.deleteStatus == DeleteStatus.DELETING) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(size = 48.dp)
                    .padding(all = 10.dp),
                strokeWidth = 2.dp
            )
        } else {
            // clickable comes before size and padding, so the touch target is the full 48dp, while
            // the icon is drawn in the 12dp left after 18dp of padding on each side.
            val modifier = Modifier.clickable { onDeviceClick(device.deviceId) }
                .size(size = 48.dp)
                .padding(all = 18.dp)
            Icon(
                painter = painterResource(Drawables.ic_delete),
                contentDescription = stringResource(StringResources.delete_device_content_description),
                modifier = modifier,
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}


/**
 * Registers the route, whose optional headerResId query argument feeds ConnectedDevicesScreen, and
 * always shows the top bar wired to onBackClick.
 */
fun NavGraphBuilder.addConnectedDevicesGraph(onBackClick: () -> Unit) {
    composable(
        route = "more_connected_devices?headerResId={headerResId}",
        arguments = listOf(
            navArgument(name = "headerResId") {
                // Because the default is an Int, the argument is read as an integer, and an
                // omitted query parameter gives 0, the "no custom header" value; the ?: 0 below
                // covers a missing arguments bundle.
                defaultValue = 0
            }
        )
    ) { backStackEntry ->
        ConnectedDevicesScreen(
            headerResId = backStackEntry.arguments?.getInt("headerResId") ?: 0,
            screenType = TopBarState.WithTopAppBar(onBackClick = onBackClick)
        )
    }
}

fun NavController.navigateToConnectedDevices() {
    // The route is passed without the query part, so headerResId falls back to 0 and the screen
    // shows the device count header.
    navigateIfNotCurrent("more_connected_devices")
}
