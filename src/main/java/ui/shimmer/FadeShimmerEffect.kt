/*
 * Shimmer effect that paints one flat highlight color. Its brush ignores progress and size and
 * returns the same SolidColor built at construction, and mapProgress passes progress through
 * unchanged. Equality covers highlightColor and animationSpec, and toString labels it Fade.
 */
package ui.shimmer

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

internal class FadeShimmerEffect(
    private val highlightColor: Color,
    override val animationSpec: InfiniteRepeatableSpec<Float>,
) : ShimmerEffect {
    /**
     * Built once, so every brush call returns the same instance instead of a new object on each
     * call.
     */
    private val solidColor = SolidColor(highlightColor)

    override fun mapProgress(progress: Float): Float {
        return progress
    }

    override fun brush(
        progress: Float,
        size: Long,
    ): Brush {
        return solidColor
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FadeShimmerEffect) return false

        if (highlightColor != other.highlightColor) return false
        if (animationSpec != other.animationSpec) return false

        return true
    }

    override fun hashCode(): Int {
        var result = highlightColor.hashCode()
        result = 31 * result + animationSpec.hashCode()
        return result
    }

    override fun toString(): String {
        return "Fade(highlightColor=$highlightColor, animationSpec=$animationSpec)"
    }
}
