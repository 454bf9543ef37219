/*
 * Shimmer contract: an infinite animation spec, a 0..1 progress mapping, and a Brush for each
 * progress and size.
 */
package ui.shimmer

import androidx.annotation.FloatRange
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Brush

@Stable
interface ShimmerEffect {
    fun brush(
        @FloatRange(from = 0.0, to = 1.0) progress: Float,
        size: Long,
    ): Brush

    val animationSpec: InfiniteRepeatableSpec<Float>

    @FloatRange(from = 0.0, to = 1.0)
    fun mapProgress(progress: Float): Float

    /**
     * The empty companion lets factories such as fade be added as extensions.
     */
    companion object
}
