/*
 * Shows server-driven status dialogs and runs Play in-app updates, with all state held in
 * RemoteStatusViewModel. The main composable reads dialogStateFlow: a SunRemoteStatus shows an
 * alert dialog whose buttons call back into the view model, and a StartGoogleUpdate launches the
 * Play update flow and then resets the state to NoOp. It also watches updateStateFlow to pass
 * download progress and install completion to the caller through the two text callbacks. It
 * collects eventFlow to finish the hosting activity, and asks the view model to check for updates
 * on every resume. Shown statuses, update starts, taps and failures are reported through
 * EventReporterProvider.
 */
package app.update

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.Status
import com.google.android.play.core.appupdate.AppUpdateManager
import app.services.core.EventReporterProvider
import box.discovery.R
import ui.buttons.buttonAllElevation
import utils.findActivity

/**
 * Composable that set background remote status. Display remote status if available.
 * @param modifier Modifier that allow to add modifiers to customize the background
 * @param shape Shape of the button
 * @param colors Color of the button
 * @param textColor Color of text
 * @param buttonElevation Elevation of the button
 * @param tonalElevation Tonal elevation of the alert dialog
 * @param setGoogleUpdateDownloadingTextAction Function to set the text with the percentage of downloading Google Update
 * @param setGoogleUpdateDownloadedTextAction Function to set the text when the Google Update is downloaded
 */
@Composable
fun RemoteStatusBackground(
    modifier: Modifier = Modifier,
    shape: Shape = ButtonDefaults.shape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    textColor: Color = Color.Unspecified,
    buttonElevation: Dp = 0.dp,
    tonalElevation: Dp = AlertDialogDefaults.TonalElevation,
    setGoogleUpdateDownloadingTextAction: (String) -> Unit = {},
    setGoogleUpdateDownloadedTextAction: (String, String, () -> Unit) -> Unit = { _, _, _ -> },
) {

    val context = LocalContext.current

    // The view model comes from the nearest ViewModelStoreOwner, so its flows outlive
    // recomposition and the dialog state is shared with anything else using the same owner.
    val viewModel: RemoteStatusViewModel = androidx.lifecycle.viewmodel.compose.viewModel<RemoteStatusViewModel>()

    val remoteStatus by viewModel.dialogStateFlow.collectAsState()

    when (val data = remoteStatus) {
        is UpdateEvent.SunRemoteStatus -> {
            // Confirm goes to handleDialogStatus, while the dismiss button, back press and outside
            // tap all go to handleStatusAction. The styling values are passed by position, so
            // their order must match the private function's parameters.
            showRemoteStatusDialog(
                modifier = modifier, remoteStatus = data.status,
                onConfirm = {
                    viewModel.handleDialogStatus(data.status)
                },
                onDismiss = {
                    viewModel.handleStatusAction(data.status)
                },
                shape, colors, textColor,
                buttonElevation, tonalElevation
            )
        }
        is UpdateEvent.StartGoogleUpdate -> {
            val manager = viewModel.appUpdateManager
            // Setting NoOp removes this branch from composition once the flow has started. If
            // starting fails, the callback is skipped and the state stays StartGoogleUpdate.
            launchGoogleUpdateFlow(appUpdateManager = manager, startGoogleUpdate = data) {
                viewModel.dialogStateFlow.value = UpdateEvent.NoOp
            }
        }
        else -> {
            // No remote status, don't display a dialog
        }
    }

    val installState by viewModel.updateStateFlow.collectAsState()

    // Keyed on the install state, so the effect runs again for each new state value, and with it
    // each progress step.
    LaunchedEffect(installState) {
        when (val installStateValue = installState) {
            is UpdateState.GoogleUpdateDownloading -> {
                // The percentage is bytesDownloaded times 100 over totalBytesToDownload, so 2500
                // of 10000 bytes gives 25.
                setGoogleUpdateDownloadingTextAction(
                    context.getString(
                        R.string.update_downloading_message,
                        (installStateValue.bytesDownloaded * 100 / installStateValue.totalBytesToDownload)
                    )
                )
            }
            is UpdateState.Installed -> {
                // The caller gets the message, the action label and a lambda to run when its
                // action is tapped. That lambda records the user tap before asking the view model
                // to complete the flexible update.
                setGoogleUpdateDownloadedTextAction(
                    context.getString(R.string.update_downloaded_message),
                    context.getString(R.string.update_downloaded_action)
                ) {
                    EventReporterProvider.get().reportEvent(Event.builder()
                        .setUserActionType()
                        .setKey(context.getString(R.string.update_kpi_context))
                        .setValue(context.getString(
                            R.string.update_kpi_apply_click_on_valid))
                        .build())

                    viewModel.completeFlexibleUpdate()
                }
            }
            else -> {}
        }
    }

    // Keyed on Unit, so collection starts once when this composable enters composition and is
    // cancelled when it leaves.
    LaunchedEffect(Unit) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                RemoteStatusViewModel.UiEvent.FinishActivityEvent -> {
                    // If no activity can be found from the context, the event is dropped.
                    context.findActivity()?.finish()
                }
                else -> {}
            }
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current

    // The observer is tied to the current lifecycle owner and removed on dispose or when the owner
    // changes, so a replaced owner keeps no stale observer. A lifecycle that is already resumed
    // replays ON_RESUME when the observer is added, so a check also runs right after entering
    // composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    viewModel.checkGoogleUpdate()
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

/**
 * Show remote status dialog
 */
@Composable
private fun showRemoteStatusDialog(
    modifier: Modifier,
    remoteStatus: Status,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    shape: Shape,
    colors: ButtonColors,
    textColor: Color,
    buttonElevation: Dp,
    tonalElevation: Dp
) {
    val context = LocalContext.current

    // Keyed on the status, so the report fires once per distinct status shown and not on every
    // recomposition.
    LaunchedEffect(remoteStatus) {
        EventReporterProvider.get().reportEvent(Event.builder()
            .setType("info")
            .setKey(context.getString(R.string.remote_status_kpi_context))
            .setValue(remoteStatus.action.toString())
            .build())
    }

    // When dismissButtonText is null, dismissButton is null and only the confirm button is shown.
    // The title goes through stringResource, so remoteStatus.title must be a string resource id.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                shape = shape,
                colors = colors,
                elevation = buttonAllElevation(buttonElevation),
                onClick = onConfirm,
            ) {
                Text(text = remoteStatus.confirmButtonText, color = textColor)
            }
        },
        modifier = modifier,
        dismissButton = remoteStatus.dismissButtonText?.let { text ->
            {
                // This uses the same onDismiss as onDismissRequest, so tapping it acts like a back
                // press or an outside tap where those are allowed.
                Button(
                    shape = shape,
                    colors = colors,
                    elevation = buttonAllElevation(buttonElevation),
                    onClick = onDismiss
                ) {
                    Text(text = text, color = textColor)
                }
            }
        },
        title = {
            Text(
                text = stringResource(remoteStatus.title)
            )
        },
        text = {
            Text(
                text = remoteStatus.text
            )
        },
        tonalElevation = tonalElevation,
        properties = DialogProperties(
            // Only a status with action 2 can be closed with the back button
            dismissOnBackPress = remoteStatus.action == 2,
            // Only a status with action 2 can be closed by clicking outside
            dismissOnClickOutside = remoteStatus.action == 2
        )
    )
}

/**
 * Launch Google Update in compose
 * @param appUpdateManager App update manager
 * @param startGoogleUpdate The [UpdateEvent.StartGoogleUpdate] describe the update and contains necessary data
 * @param onGoogleUpdateStarted Action performed when the Google Update is started
 */
@Composable
private fun launchGoogleUpdateFlow(
    appUpdateManager: AppUpdateManager,
    startGoogleUpdate: UpdateEvent.StartGoogleUpdate,
    onGoogleUpdateStarted: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on the update info and type, so a new update description restarts the flow, while a
    // recomposition with the same data does not.
    LaunchedEffect(startGoogleUpdate.appUpdateInfo, startGoogleUpdate.appUpdateType) {
        // Without an activity, nothing is reported or started and onGoogleUpdateStarted is not
        // called.
        val activity = context.findActivity() ?: return@LaunchedEffect

        // The attempt is reported before starting, so it is recorded even when the start throws.
        EventReporterProvider.get().reportEvent(Event.builder()
            .setType("info")
            .setKey(context.getString(R.string.update_kpi_context))
            .setValue(startGoogleUpdate.kpiValue)
            .build())

        try {
            // The Play library shows its update UI over this activity. The outcome comes back to
            // the activity's result callback under UPDATE_ACTIVITY_REQUEST_CODE.
            appUpdateManager.startUpdateFlowForResult(
                /* appUpdateInfo = */ startGoogleUpdate.appUpdateInfo,
                /* appUpdateType = */ startGoogleUpdate.appUpdateType,
                /* activity = */ activity,
                /* requestCode = */ UPDATE_ACTIVITY_REQUEST_CODE
            )
            onGoogleUpdateStarted()
        } catch (e: Exception) {
            // Any exception from the start is reported as an error event with its throwable. The
            // dialog state is left unchanged.
            EventReporterProvider.get().reportEvent(Event.builder()
                .setErrorType()
                .setKey(context.getString(R.string.update_kpi_context))
                .setValue(e.toString())
                .setThrowable(e)
                .build())
        }
    }
}

/**
 * For this file-level property, the anonymous object's enclosing class is the file's facade class,
 * so the logger is named after it.
 */
private val logger = org.slf4j.LoggerFactory.getLogger(object {}.javaClass.enclosingClass.name)

/**
 * Request code passed with the update flow. The activity's result handling must check for this
 * same value to recognise the update result.
 */
private const val UPDATE_ACTIVITY_REQUEST_CODE = 1
