/*
 * Draws a 4 dp full-width determinate progress bar in the theme's brand color.
 */
package components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ui.theme.Gen8ThemeValues

@Composable
fun Gen8LinearProgressIndicator(
    progress: Float,
    modifier: Modifier = Modifier
) {
    // The track is the brand color at 20% alpha, so filled and empty parts differ only in opacity.
    LinearProgressIndicator(
        progress = progress,
        modifier = modifier
            .fillMaxWidth()
            .height(4.dp),
        color = Gen8ThemeValues.colors.brand,
        trackColor = Gen8ThemeValues.colors.brand.copy(alpha = 0.2f)
    )
}
