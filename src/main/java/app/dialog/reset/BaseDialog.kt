/*
 * Shows a modal dialog in Jetpack Compose with a centered title, a message, a full-width primary
 * button and an optional outlined secondary button, all stacked in one scrollable column. Callers
 * supply every text and click lambda. The only state kept here is the column's scroll position.
 * None of the button handlers is wired to onDismiss, so each handler must close the dialog itself
 * if that is wanted.
 */
package app.dialog.reset

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import components.Gen8Button
import components.Gen8OutlinedButton
import ui.theme.Gen8Sizes

/**
 * A null secondaryButtonLabel hides the second button, which is why onSecondaryButtonClick can
 * default to a no-op.
 */
@Composable
fun BaseDialog(
    title: String,
    message: String,
    onDismiss: () -> Unit,
    primaryButtonLabel: String,
    onPrimaryButtonClick: () -> Unit,
    secondaryButtonLabel: String? = null,
    onSecondaryButtonClick: () -> Unit = {},
) {
    // onDismissRequest fires on back press or an outside tap, but nothing here removes the dialog,
    // so the caller must stop composing it.
    Dialog(onDismissRequest = onDismiss) {
        // Takes the Material alert-dialog container color and tonal elevation, so the surface
        // matches a standard AlertDialog.
        Surface(
            modifier = Modifier.padding(Gen8Sizes.paddingS),
            shape = MaterialTheme.shapes.extraLarge,
            color = AlertDialogDefaults.containerColor,
            tonalElevation = AlertDialogDefaults.TonalElevation,
        ) {
            // Scrolling keeps the buttons reachable when a long message is taller than the window,
            // and rememberScrollState keeps the offset across recompositions.
            Column(
                modifier = Modifier
                    .padding(horizontal = Gen8Sizes.paddingS)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = title,
                    modifier = Modifier
                        .padding(top = Gen8Sizes.paddingS)
                        .align(Alignment.CenterHorizontally),
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center
                )
                // The 20.dp above and below the message separates it from both the title and the
                // buttons.
                Text(
                    text = message,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(vertical = 20.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )

                Gen8Button(
                    onClick = onPrimaryButtonClick,
                    modifier = Modifier.fillMaxWidth(),
                    text = primaryButtonLabel
                )
                // The secondary button is only shown when a label is given
                if (secondaryButtonLabel != null) {
                    Gen8OutlinedButton(
                        onClick = onSecondaryButtonClick,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        text = secondaryButtonLabel
                    )
                }

                // The column pads only horizontally, so this spacer keeps the last button off the
                // bottom edge.
                Spacer(Modifier.height(Gen8Sizes.paddingS))
            }
        }
    }
}
