/*
 * Holds shared shimmer animation specs, each created lazily on first use and then reused by every
 * caller.
 */
package ui.shimmer

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween

object ShimmerDefaults {
    private val reverseSpecLazy =
        lazy {
            // 600 ms tween after a 200 ms delay; Reverse makes each repeat run backward from where
            // the last one ended.
            infiniteRepeatable<Float>(
                animation =
                    tween(
                        durationMillis = 600,
                        delayMillis = 200,
                    ),
                repeatMode = RepeatMode.Reverse,
            )
        }

    val reverseSpec: InfiniteRepeatableSpec<Float> by reverseSpecLazy

    private val restartSpecLazy =
        lazy {
            // 1700 ms tween after a 200 ms delay; Restart jumps back to the start each cycle.
            infiniteRepeatable<Float>(
                animation =
                    tween(
                        durationMillis = 1700,
                        delayMillis = 200,
                    ),
                repeatMode = RepeatMode.Restart,
            )
        }
}
