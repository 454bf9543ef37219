/*
 * Holds shared composable lambdas for a top app bar: a back-navigation icon, a secondary icon
 * described as close, and an actions row with the cast and remote control buttons.
 */
package ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import app.glide.Drawables
import app.glide.StringResources

internal object TopAppBarSingletons {
    val firstIconLambda: @Composable () -> Unit = {
        Icon(
            painterResource(id = Drawables.topBarNavigationIcon),
            contentDescription = stringResource(id = StringResources.navigateBack),
        )
    }

    /**
     * Runs in RowScope, so the two buttons are placed side by side in call order.
     */
    val actionsLambda: @Composable RowScope.() -> Unit = {
        castButton()
        remoteControlButton()
    }

    val secondIconLambda: @Composable () -> Unit = {
        Icon(
            painterResource(id = Drawables.topBarSecondaryIcon),
            contentDescription = stringResource(id = StringResources.closeDescription),
        )
    }
}
