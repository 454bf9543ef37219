/*
 * Wraps the Material 3 switch so that, when on, it shows a white thumb over a brand-colored track.
 */
package components

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import ui.theme.Gen8ThemeValues

@Composable
fun Gen8Switch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the checked colors are overridden; unchecked and disabled states keep SwitchDefaults
    // colors.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = Gen8ThemeValues.colors.brand
        )
    )
}
