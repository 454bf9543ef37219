/*
 * Maps a Status's action code to the texts of an update dialog: button labels, a title resource id
 * and the message. Actions 1 and 4 get OK and the default title, while 2 and 3 get the update
 * button and title. Any other action makes the confirm, title and text getters throw, so callers
 * must check the action before showing the dialog.
 */
package app.update

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import utils.findActivity
import com.dalrera.android.services.common.api.data.Status
import ui.buttons.NpsStrings

val Status.confirmButtonText: String
    @Composable
    get() {

        return when (action) {
            1, 4 -> stringResource(id = android.R.string.ok)
            2, 3 -> stringResource(
                id = NpsStrings.confirmButtonUpdate
            )

            else -> throw IllegalStateException("Dialog should not be displayed for status action value $action")
        }
    }

/**
 * Only actions 2 (cancel) and 3 (later) have a dismiss button; null means none, never an error.
 */
val Status.dismissButtonText: String?
    @Composable
    get() {
        return when (action) {
            2 -> {
                stringResource(id = android.R.string.cancel)
            }

            3 -> {
                stringResource(id = NpsStrings.dismissButtonLater)
            }

            else -> null
        }
    }

/**
 * Not composable, unlike the others, so it returns a resource id for the caller to resolve.
 */
val Status.title: Int
    get() {
        return when (action) {
            1, 4 -> NpsStrings.titleDefault
            2, 3 -> NpsStrings.titleUpdate
            else -> throw IllegalStateException("Dialog should not be displayed for status action value $action")
        }
    }

val Status.text: String
    @Composable
    get() {
        // The app label comes from the current activity's manifest entry; with no activity it
        // stays null and becomes an empty format argument.
        val activity = LocalContext.current.findActivity()
        val label = if (activity != null) {
            activity.packageManager.getActivityInfo(activity.componentName, 0).loadLabel(activity.packageManager).toString()
        } else {
            null
        }

        return when (action) {
            // A non-null message from the Status always wins over the local resource text.
            1 -> this.message ?: stringResource(
                id = NpsStrings.messageAction1,
                label ?: ""
            )

            // Actions 2 and 3 first wrap the label in appLabelFormat; with no label the argument
            // is empty.
            2 -> this.message ?: stringResource(
                id = NpsStrings.messageAction2,
                label?.let { stringResource(id = NpsStrings.appLabelFormat, it) } ?: ""
            )

            3 -> this.message ?: stringResource(
                id = NpsStrings.messageAction3,
                label?.let { stringResource(id = NpsStrings.appLabelFormat, it) } ?: ""
            )
            4 -> this.message ?: stringResource(
                id = NpsStrings.messageWithLabel,
                label ?: ""
            )

            else -> throw IllegalStateException("Dialog should not be displayed for status action value $action")
        }
    }
