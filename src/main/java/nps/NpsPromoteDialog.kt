/*
 * Builds a promote-style survey dialog by supplying defaults and passing every value straight to
 * NpsDialog. The header background and logo painters load from drawable resources, and the message
 * is formatted from string resources. Dismiss and confirm default to forwarding to the listener,
 * so callers override them only to change that routing. Passing message skips the prefix logic
 * entirely.
 */
package nps

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ui.buttons.DrawableResources
import ui.buttons.NpsStrings

@Composable
fun NpsPromoteDialog(
    modifier: Modifier = Modifier,
    npsDialogActionListener: DialogListener,
    backgroundPainter: Painter = painterResource(id = DrawableResources.npsPromoteBackground),
    foregroundPainter: Painter = painterResource(id = DrawableResources.npsPromoteForeground),
    prefix: String? = null,
    subtitle: String? = null,
    message: String = buildString {
        // A null, empty or blank prefix takes the else branch. For example, prefix "  " gives
        // npsPromoteMessage formatted with only npsPromoteMessageParam, while prefix "Hi" formats
        // both values into npsPromoteMessageWithPrefix.
        if (!prefix.isNullOrBlank()) {
            append(
                stringResource(
                    NpsStrings.npsPromoteMessageWithPrefix,
                    prefix,
                    stringResource(NpsStrings.npsPromoteMessageParam)
                )
            )
        } else {
            append(
                stringResource(
                    NpsStrings.npsPromoteMessage,
                    stringResource(NpsStrings.npsPromoteMessageParam)
                )
            )
        }
    },
    cancelText: String? = null,
    confirmText: String = stringResource(NpsStrings.npsPromoteConfirm),
    content: @Composable () -> Unit = { },
    onDismiss: () -> Unit = { npsDialogActionListener.onDismiss() },
    onConfirm: () -> Unit = { npsDialogActionListener.onConfirm() }
) {
    // The prefix only feeds the default message; the dialog's own title default is used.
    NpsDialog(
        modifier = modifier,
        npsDialogActionListener = npsDialogActionListener,
        headerBackgroundImage = backgroundPainter,
        headerLogo = foregroundPainter,
        title = subtitle,
        message = message,
        name = cancelText,
        confirmText = confirmText,
        icon = content,
        onDismiss = onDismiss,
        onConfirm = onConfirm
    )
}
