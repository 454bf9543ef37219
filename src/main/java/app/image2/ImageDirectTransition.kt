/*
 * A transition that hands the result's drawable straight to the target with no animation, calling
 * onSuccess or onError according to the result type.
 */
package app.image2

import app.result.ErrorResult
import app.result.ImageResult
import app.result.SuccessResult

internal class ImageDirectTransition(
    private val target: ImageTarget,
    private val result: ImageResult
) : Transition {

    override fun start() {
        when (result) {
            is SuccessResult -> target.onSuccess(result.drawable)
            is ErrorResult -> target.onError(result.drawable)
        }
    }

    /** A factory that always returns a new [ImageDirectTransition]. */
    class Factory : Transition.Factory {

        override fun create(target: ImageTarget, result: ImageResult): Transition {
            return ImageDirectTransition(target, result)
        }

        /**
         * The factory holds no state, so all factories are equal, and hashing by class keeps
         * hashCode consistent with that.
         */
        override fun equals(other: Any?) = other is ImageDirectTransition.Factory

        override fun hashCode() = javaClass.hashCode()
    }
}
