/*
 * Wraps the Material 3 checkbox so its checked fill uses the theme's brand color and its checkmark
 * uses lightBackground, with an optional override for the unchecked border color.
 */
package components

import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import ui.theme.Gen8ThemeValues
import ui.theme.lightBackground

@Composable
fun Gen8Checkbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    // Provide a custom unchecked box color
    color: Color? = null
) {
    // When color is null, uncheckedColor is left to CheckboxDefaults, so the library default
    // applies rather than a null color.
    val colors = if(color != null)
        CheckboxDefaults.colors(
            checkedColor = Gen8ThemeValues.colors.brand,
            uncheckedColor = color,
            checkmarkColor = lightBackground
        )
    else
        CheckboxDefaults.colors(
            checkedColor = Gen8ThemeValues.colors.brand,
            checkmarkColor = lightBackground
        )
    Checkbox(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        colors = colors
    )
}
