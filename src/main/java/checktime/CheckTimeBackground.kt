/*
 * Shows a blocking time-check alert while a view model reports an error, and starts that check
 * when the screen first appears. CheckTimeBackground reads the view model's Boolean error state
 * and, while it is true, draws CheckTimeDialog, passing every styling argument through unchanged.
 * The dialog itself holds no state: it only draws the alert and forwards button and dismiss events
 * to its callbacks. Closing the alert therefore depends on the view model's state turning false,
 * not on the dialog.
 */
package checktime

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import ui.buttons.NpsStrings
import ui.buttons.buttonAllElevation

/**
 * Shows [CheckTimeDialog] while the view model's flow reports true,
 * and starts the time check once when first composed.
 */
@SuppressLint("ModifierParameter")
@Composable
fun CheckTimeBackground(
    modifier: Modifier = Modifier,
    viewModel: CheckTimeViewModel = viewModel(),
    onConfirm: () -> Unit = { },
    onDismiss: () -> Unit = { },
    icon: @Composable (() -> Unit)? = null,
    title: String = stringResource(NpsStrings.checkTimeTitle),
    titleModifier: Modifier = Modifier,
    text: String = stringResource(NpsStrings.checkTimeText),
    buttonModifier: Modifier = Modifier,
    shape: Shape = ButtonDefaults.shape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    textColor: Color = Color.Unspecified,
    buttonElevation: Dp = 0.dp,
    dialogElevation: Dp = AlertDialogDefaults.TonalElevation,
    properties: DialogProperties = DialogProperties(dismissOnClickOutside = false),
) {
    // collectAsState with no initial value needs a StateFlow, so the first frame already uses its
    // current value, and each new value recomposes this function.
    val error: Boolean by viewModel.errorFlow.collectAsState()
    // The dialog leaves the composition only when the flow next reports false. Tapping a button or
    // pressing back does not hide it by itself, so the dialog stays up until the view model
    // changes its state.
    if (error) {
        // Both callbacks are wrapped so that the view model is told about the dismissal before the
        // caller's own handler runs. A caller-supplied callback cannot skip that step.
        CheckTimeDialog(
            modifier = modifier,
            onConfirm = {
                viewModel.dismissError() //cancel first
                onConfirm()
            },
            onDismiss = {
                viewModel.dismissError() //cancel first
                onDismiss()
            },
            icon = icon,
            titleModifier = titleModifier,
            title = title,
            text = text,
            buttonModifier = buttonModifier,
            shape = shape,
            colors = colors,
            textColor = textColor,
            buttonElevation = buttonElevation,
            dialogElevation = dialogElevation,
            properties = properties
        )
    }

    // runs the time check once
    LaunchedEffect(key1 = Unit, block = {
        viewModel.listenForCheckTimeData()
    })
}

/**
 * The dialog is stateless, so the caller decides when it is shown. Passing DialogProperties with
 * dismissOnClickOutside set to true would also make outside taps call onDismiss.
 */
@Composable
fun CheckTimeDialog(
    modifier: Modifier = Modifier,
    onConfirm: () -> Unit = { },
    onDismiss: () -> Unit = { },
    icon: @Composable (() -> Unit)? = null,
    titleModifier: Modifier = Modifier,
    title: String = stringResource(NpsStrings.checkTimeTitle),
    text: String = stringResource(NpsStrings.checkTimeText),
    buttonModifier: Modifier = Modifier,
    shape: Shape = ButtonDefaults.shape,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    textColor: Color = Color.Unspecified,
    buttonElevation: Dp = 0.dp,
    dialogElevation: Dp = AlertDialogDefaults.TonalElevation,
    properties: DialogProperties = DialogProperties(dismissOnClickOutside = false),
) {
    // With the default properties, outside taps don't dismiss, but the back key still does and
    // calls onDismiss. The confirm button calls onConfirm.
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            val elevation = buttonAllElevation(buttonElevation)
            Button(
                onClick = { onConfirm() },
                modifier = buttonModifier,
                enabled = true,
                shape = shape,
                colors = colors,
                elevation = elevation
            ) {
                // The button label always comes from string resources and only its colour can be
                // set. When textColor is left as Unspecified, Text falls back to the content
                // colour that Button provides from colors.
                Text(
                    text = stringResource(NpsStrings.checkTimeButton),
                    color = textColor
                )
            }
        },
        modifier = modifier,
        icon = icon,
        title = {
            Text(
                text = title,
                modifier = titleModifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        },
        text = {
            Text(
                text = text,
                textAlign = TextAlign.Center
            )
        },
        tonalElevation = dialogElevation,
        properties = properties
    )
}
