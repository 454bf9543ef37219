/*
 * Wraps the Material 3 radio button, recoloring only its selected state with the theme's brand
 * color.
 */
package components

import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ui.theme.Gen8ThemeValues

@Composable
fun Gen8RadioButton(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Unselected and disabled colors stay at the RadioButtonDefaults values.
    RadioButton(
        selected = selected,
        onClick = onClick,
        modifier = modifier,
        colors = RadioButtonDefaults.colors(
            selectedColor = Gen8ThemeValues.colors.brand
        )
    )
}
