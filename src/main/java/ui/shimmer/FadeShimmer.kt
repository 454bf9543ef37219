package ui.shimmer

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.ui.graphics.Color

/**
 * Creates a fade shimmer effect.
 *
 * @param highlightColor The color that's used for the shimmer effect.
 * @param animationSpec The animation spec used to animate the shimmer.
 */
fun ShimmerEffect.Companion.fade(
    highlightColor: Color,
    animationSpec: InfiniteRepeatableSpec<Float>,
): ShimmerEffect {
    // Returns the interface type, so callers never depend on the internal FadeShimmerEffect class.
    return FadeShimmerEffect(
        highlightColor = highlightColor,
        animationSpec = animationSpec,
    )
}
