/*
 * Keeps two composable lambdas, each rendering the same resource-backed icon with a localized
 * description. As fields of a singleton object, each lambda is allocated once and shared by every
 * call site.
 */
package nps

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ui.buttons.DrawableResources
import ui.buttons.NpsStrings

internal object NpsPromoteDialogComposables {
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
}
