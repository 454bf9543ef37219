/*
 * Supplies four reusable composable lambdas: a resource icon, a full-width row of two labels, a
 * plain label, and a styled button label. All strings are read from resources during composition.
 * The row and button texts take NpsTheme typography, and the button text passes through
 * NpsLocals.formatLabel before display.
 */
package nps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ui.buttons.DrawableResources
import ui.buttons.NpsStrings

internal object NpsScreenDialogComposables {
  val lambda1Composable: @Composable () -> Unit = {
    Icon(
        painter = painterResource(DrawableResources.icon),
        contentDescription = stringResource(NpsStrings.iconDescription),
    )
  }

  // Two labels pushed to the opposite ends of a full-width row.
  val lambda2Composable: @Composable () -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
      Text(text = stringResource(NpsStrings.rowStartLabel), style = NpsTheme.typography.screenDescription)
      Text(text = stringResource(NpsStrings.rowEndLabel), style = NpsTheme.typography.screenDescription)
    }
  }

  /**
   * Uses the default text style, unlike the other labels in this object.
   */
  val lambda3Composable: @Composable () -> Unit = {
    Text(text = stringResource(NpsStrings.label))
  }

  /**
   * The RowScope receiver means this lambda can only be invoked inside a row scope, such as a
   * Material 3 button's content slot.
   */
  val lambda4Composable: @Composable RowScope.() -> Unit = {
    Text(
        text = NpsLocals.formatLabel(stringResource(NpsStrings.buttonLabel)),
        style = NpsTheme.typography.button,
    )
  }
}
