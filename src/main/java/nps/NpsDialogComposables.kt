/*
 * Holds three stored composable lambdas, each drawing the same Material 3 icon with its painter
 * and accessibility description resolved from resources at composition time. Because they are
 * properties of a singleton object, each lambda is created once and reused by every caller.
 */
package nps

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ui.buttons.DrawableResources
import ui.buttons.NpsStrings

internal object NpsDialogComposables {
  val lambda1Composable: @Composable () -> Unit = {
    Icon(
        painter = painterResource(DrawableResources.icon),
        contentDescription = stringResource(NpsStrings.iconDescription),
    )
  }

  val lambda2Composable: @Composable () -> Unit = {
    Icon(
        painter = painterResource(DrawableResources.icon),
        contentDescription = stringResource(NpsStrings.iconDescription),
    )
  }

  val lambda3Composable: @Composable () -> Unit = {
    Icon(
        painter = painterResource(DrawableResources.icon),
        contentDescription = stringResource(NpsStrings.iconDescription),
    )
  }
}
