/*
 * Builds a ButtonElevation that applies the one given elevation to every button state: default,
 * pressed, disabled, hovered and focused.
 */
package privacy.ui

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

@Composable
fun buttonAllElevation(elevation: Dp): ButtonElevation =
    ButtonDefaults.buttonElevation(
        defaultElevation = elevation,
        pressedElevation = elevation,
        disabledElevation = elevation,
        hoveredElevation = elevation,
        focusedElevation = elevation
    )
