package app.placeholder

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.runtime.Composable
import com.google.accompanist.placeholder.PlaceholderDefaults
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.fade

/**
 * Creates a fading [PlaceholderHighlight] using [fadeHighlightColor] as highlight color.
 * @see PlaceholderDefaults.fadeAnimationSpec
 */
@Composable
    fun PlaceholderHighlight.Companion.fade(
    spec: InfiniteRepeatableSpec<Float> = PlaceholderDefaults.fadeAnimationSpec,
) = PlaceholderHighlight.fade(
    highlightColor = PlaceholderDefaults.fadeHighlightColor(),
    animationSpec = spec
)
