/*
 * Shows a Compose alert dialog that asks the user to open this app's system details screen, and
 * reports a view event when the dialog first appears. The confirm button reports a user-action
 * event, opens the settings screen and then calls onOpenSettings. The dismiss button and a dismiss
 * request from the dialog both call onDismiss. Both buttons share one shape, colors, elevation and
 * text color. isBackgroundRestricted2 returns a value a caller can pass as isRestricted to choose
 * the message text.
 */
package background.ui

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import app.services.core.EventReporterProvider
import com.dalrera.android.services.common.api.data.Event
import ui.buttons.NpsStrings
import ui.buttons.buttonAllElevation

@Composable
fun BackgroundRestrictedDialog(
    modifier: Modifier = Modifier,
    onOpenSettings: () -> Unit = { },
    onDismiss: () -> Unit = { },
    isRestricted: Boolean = false,
    shape: Shape = ButtonDefaults.shape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    textColor: Color = Color.Unspecified,
    elevation: Dp = 0.dp,
    tonalElevation: Dp = AlertDialogDefaults.TonalElevation,
    properties: DialogProperties = DialogProperties(dismissOnClickOutside = true),
) {

    val context = LocalContext.current

    // The Unit key runs this effect once each time the dialog enters composition, so
    // recompositions do not report again; removing the dialog and showing it again reports a
    // second event.
    LaunchedEffect(key1 = Unit) {
        EventReporterProvider.get().report(
            Event.builder().setViewType().setValue(
                context.getString(NpsStrings.dialogLabel)
            ).build()
        )
    }

    // With the default properties, a tap outside the dialog also reaches onDismissRequest, so
    // onDismiss can come from either the button or an outside tap.
    AlertDialog(
        onDismissRequest = { onDismiss.invoke() },
        confirmButton = {
            Button(
                shape = shape,
                colors = colors,
                elevation = buttonAllElevation(elevation),
                onClick = {
                    context.launchAppSettings()
                    onOpenSettings.invoke()
                })
            {
                Text(
                    text = stringResource(id = NpsStrings.buttonLabel),
                    color = textColor
                )
            }
        },
        modifier = modifier,
        dismissButton = {
            Button(
                shape = shape,
                colors = colors,
                elevation = buttonAllElevation(elevation),
                onClick = { onDismiss.invoke() })
            {
                Text(
                    text = stringResource(id = NpsStrings.dismissLabel),
                    color = textColor
                )
            }
        },
        title = {
            Text(
                text = stringResource(id = NpsStrings.titleLabel)
            )
        },
        text = {
            Text(
                text = if (isRestricted) {
                    // isRestricted only chooses between two message strings; the title and button
                    // labels stay the same.
                    stringResource(id = NpsStrings.messageRestrictedLabel)
                } else {
                    stringResource(id = NpsStrings.messageLabel)
                },
                textAlign = TextAlign.Center
            )
        },
        tonalElevation = tonalElevation,
        properties = properties
    )
}

private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger("BackgroundRestrictedDialog")
/**
 * The event is reported before startActivity, so it is still sent if starting the settings screen
 * throws, for example with ActivityNotFoundException when no activity handles the intent.
 */
private fun Context.launchAppSettings() {
    // Report Nps setting event
    EventReporterProvider.get().report(
        Event.builder().setUserActionType().setValue(
            this.getString(NpsStrings.settingsLabel)
        ).build()
    )

    // Open application details
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    // The package URI selects which app's details screen opens; for a package named
    // com.example.app the data is "package:com.example.app".
    intent.data = Uri.parse("package:" + packageName)

    startActivity(intent)
}

/**
 * ActivityManager.isBackgroundRestricted only exists from API 28, so the version check keeps older
 * devices from calling it and treats them as unrestricted.
 */
fun isBackgroundRestricted2(context: Context): Boolean {
    // Before Android P so not restricted
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        return false
    }

    // Android P case : get status from application state
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    return activityManager.isBackgroundRestricted
}
