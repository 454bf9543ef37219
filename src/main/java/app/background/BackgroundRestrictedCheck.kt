/*
 * Shows a dialog while isBackgroundRestricted2 reports the app as restricted, and stores a boolean
 * flag so the dialog is not shown again. The restriction status and the stored flag are each read
 * when the composable is first composed, then remembered. A local dismissed state hides the dialog
 * as soon as the user acts on it. When the composable runs while the app is not restricted, it
 * clears the stored flag so that a later restriction shows the dialog again.
 */
package app.background

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import background.ui.isBackgroundRestricted2
import background.ui.BackgroundRestrictedDialog
import components.gen8ButtonColors
import config.SingletonProvider
import ui.theme.Gen8Sizes
import ui.theme.darkBrandPrimary
import org.slf4j.LoggerFactory

private val LOGGER = LoggerFactory.getLogger("")

@Composable
fun BackgroundRestrictedCheck() {
    val context = LocalContext.current

    val backgroundRestricted by remember {
        derivedStateOf {
            isBackgroundRestricted2(context)
        }
    }

    val dialogDisplayed by remember {
        derivedStateOf {
            SingletonProvider.getService(context).getBoolean("settings", "background_restricted_dialog_displayed", false)
        }
    }

    // The remembered dialogDisplayed may not pick up the flag that onDismiss writes, so this local
    // state closes the dialog within the same composition.
    var dialogDismissed by remember { mutableStateOf(false) }

    // Once the restriction is lifted, allow the dialog to be shown again later
    LaunchedEffect(backgroundRestricted) {
        // This runs when the composable enters composition and again whenever backgroundRestricted
        // changes. For example, if the flag was saved as true earlier and the app is now
        // unrestricted, the flag is reset to false.
        if (!backgroundRestricted && dialogDisplayed) {
            SingletonProvider.getService(context).setBoolean("settings", "background_restricted_dialog_displayed", false)
        }
    }

    // All three conditions must hold: the app is restricted, the stored flag is false, and the
    // dialog has not been dismissed in this composition.
    if (backgroundRestricted && !dialogDisplayed && !dialogDismissed) {
        // Dismissing the dialog and opening settings both save the flag as true and hide the
        // dialog, so the dialog stays hidden until the restriction is lifted and the flag is
        // reset.
        val onDismiss: () -> Unit = {
            SingletonProvider.getService(context).setBoolean("settings", "background_restricted_dialog_displayed", true)
            dialogDismissed = true
        }
        BackgroundRestrictedDialog(modifier = Modifier.padding(Gen8Sizes.instance.paddingS),
                   onDismiss = onDismiss,
                   onOpenSettings = onDismiss,
                   shape = RoundedCornerShape(4.dp),
                   colors = gen8ButtonColors(),
                   textColor = darkBrandPrimary,
                   elevation = 4.dp
        )
    }
}
