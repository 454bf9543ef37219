/*
 * Shows a modal reset confirmation with a title, a description, a toggle and two buttons, and logs
 * a view event when it first appears. The toggle state lives only inside the dialog and starts on.
 * It reaches the caller only through the reset button, which passes it to onResetClick. Tapping
 * outside or pressing back goes to onDismiss, while the cancel button goes to onCancelClick, so
 * the caller decides how each case closes the dialog.
 */
package app.dialog.reset

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.glide.StringResources
import app.activityhelper.AnalyticsTracker
import ui.theme.Gen8Sizes
import components.Gen8Switch
import components.Gen8Button
import components.Gen8OutlinedButton

@Composable
fun ResetDialog(
    onDismiss: () -> Unit,
    onResetClick: (toDefaults: Boolean) -> Unit,
    onCancelClick: () -> Unit
) {
    // remember keeps the toggle value across recompositions but not after the dialog leaves
    // composition, so each new showing starts at true again.
    var isChecked by remember { mutableStateOf(true) }
    // The context is read here because CompositionLocals can only be read in composable scope, not
    // inside the effect's coroutine.
    val context = LocalContext.current
    // Keyed on Unit, the effect runs once each time the dialog enters composition rather than on
    // every recomposition, so one event is logged per showing.
    LaunchedEffect(Unit) { AnalyticsTracker.trackEvent(context.getString(StringResources.gen8EventViewReset)) }
    // The dialog stays visible while it is composed, so the caller must stop composing it in
    // response to onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.padding(Gen8Sizes.instance.paddingS),
            shape = MaterialTheme.shapes.extraLarge,
            color = AlertDialogDefaults.containerColor,
            tonalElevation = AlertDialogDefaults.TonalElevation
        ) {
            Column(
                modifier = Modifier.padding(Gen8Sizes.instance.paddingS),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(StringResources.resetTitle),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = stringResource(StringResources.resetDescription),
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(vertical = 20.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(StringResources.resetToggleLabel),
                        modifier = Modifier.weight(1f).clickable { isChecked = !isChecked },
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Gen8Switch(checked = isChecked, onCheckedChange = { isChecked = it })
                }
                Gen8Button(
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    onClick = { onResetClick(isChecked) },
                    text = stringResource(StringResources.resetConfirm),
                )
                Gen8OutlinedButton(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    onClick = onCancelClick,
                    text = stringResource(StringResources.resetCancel),
                )
            }
        }
    }
}
