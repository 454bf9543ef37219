/*
 * Holds one prebuilt composable lambda that shows the background-restricted dialog text from
 * NpsStrings, centred across the full width.
 */
package background.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import ui.buttons.NpsStrings

internal object ComposableSingletons {
  /**
   * Kept in a val so every caller gets this same lambda instance.
   */
  val dialogContentLambda: @Composable () -> Unit = @Composable {
    Text(
      modifier = Modifier.fillMaxWidth(),
      text = stringResource(id = NpsStrings.backgroundRestrictedDialogText),
      textAlign = TextAlign.Center
    )
  }
}
