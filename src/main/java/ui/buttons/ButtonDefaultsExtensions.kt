/*
 * Builds a Material 3 button elevation that uses the one given value for the default, pressed,
 * focused, hovered and disabled states, so the elevation does not change with interaction.
 */
package ui.buttons

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

@Composable
fun buttonAllElevation(elevation: Dp): ButtonElevation = ButtonDefaults.buttonElevation(
    defaultElevation = elevation,
    pressedElevation = elevation,
    focusedElevation = elevation,
    hoveredElevation = elevation,
    disabledElevation = elevation
)
