package app.placeholder

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.google.accompanist.placeholder.PlaceholderDefaults

/**
 * Returns [color] with the given [alpha], used as highlight color of the fade effect.
 * @param color the base color of the highlight
 * @param alpha the alpha used for the fade highlight color
 */
@Composable
    fun PlaceholderDefaults.fadeHighlightColor(
    color: androidx.compose.ui.graphics.Color = MaterialTheme.colors.surface,
    alpha: Float = 0.3f
) = color.copy(alpha = alpha)
