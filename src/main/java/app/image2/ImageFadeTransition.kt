/*
 * Crossfades a target from its current drawable to the result's drawable. The factory returns the
 * NONE transition for errors and memory-cache hits. Otherwise it builds this class, whose start
 * packs the previous and new drawables, data source and settings into TransitionParams. It then
 * passes those params to the target's onSuccess or onError.
 */
package app.image2

import app.data.DataSource
import app.result.ErrorResult
import app.result.ImageResult
import app.result.SuccessResult
import app.transition.TransitionParams

internal class ImageFadeTransition(
    private val target: ImageTarget,
    private val result: ImageResult,
    internal val durationMillis: Int,
    internal val preferExactIntrinsicSize: Boolean
) : Transition {
    init {
        // A zero or negative duration throws IllegalArgumentException when the object is built.
        require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override fun start() {
        // allowAnimation is false only for a sampled success; errors and unsampled successes may
        // animate.
        val params = TransitionParams(
            previousDrawable = target.drawable,
            drawable = result.drawable,
            source = result.request.dataSource,
            durationMillis = durationMillis,
            allowAnimation = result !is SuccessResult || !result.isSampled,
            preferExactIntrinsicSize = preferExactIntrinsicSize
        )

        when (result) {
            is SuccessResult -> target.onSuccess(params)
            is ErrorResult -> target.onError(params)
        }
    }


    /** A factory that crossfades only when the image was not loaded from the memory cache. */
    class Factory(
        private val durationMillis: Int = 100,
        private val preferExactIntrinsicSize: Boolean = false
    ) : Transition.Factory {
        init {
            // The same check runs here, so a bad duration fails when the factory is built rather
            // than on the first load.
            require(durationMillis > 0) { "durationMillis must be > 0." }
        }

        override fun create(target: ImageTarget, result: ImageResult): Transition {
            // Only animate if loading from a source other than memory.
            if (result !is SuccessResult || result.dataSource == DataSource.MEMORY_CACHE) {
                // Errors and memory-cache hits get the NONE transition, so no fade is shown for
                // them.
                return Transition.Factory.NONE.create(target, result)
            }

            return ImageFadeTransition(target, result, durationMillis, preferExactIntrinsicSize)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ImageFadeTransition.Factory) return false
            // Two factories are equal when both duration and size preference match, and hashCode
            // folds the same two fields.
            return durationMillis == other.durationMillis &&
                    preferExactIntrinsicSize == other.preferExactIntrinsicSize
        }

        override fun hashCode(): Int {
            var result = durationMillis
            result = 31 * result + preferExactIntrinsicSize.hashCode()
            return result
        }
    }
}
