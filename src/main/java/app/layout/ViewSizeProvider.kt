/*
 * Measures a view into a Size2, suspending until a pre-draw pass when neither layout params nor
 * the laid-out size give a usable value. Each axis maps WRAP_CONTENT to Undefined. Otherwise it
 * prefers the layout-param value minus padding and falls back to the measured size minus padding.
 * A null from either axis makes the whole size null. awaitSize measures once immediately; failing
 * that, it registers an OnPreDrawListener that re-measures on each pre-draw and removes itself. It
 * resumes the coroutine once, with the first non-null size.
 */
package app.layout

import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.view.ViewTreeObserver.OnPreDrawListener
import androidx.annotation.MainThread
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * An interface that determines the [Size2] of a [View].
 */
interface ViewSizeProvider<T : View> : SizeProvider {

    /**
     * The view to measure.
     */
    val view: T

    /**
     * If true, the view's [View.getPaddingLeft]/[View.getPaddingRight]/[View.getPaddingTop]/[View.getPaddingBottom]
     * will be subtracted from the measured size.
     */
    val subtractPadding: Boolean

    /**
     * The [Size2] of the [view].
     *
     * If the [view] has not been laid out, this will suspend the coroutine and wait until the [view]
     * is ready to be drawn.
     */
    @MainThread
    override suspend fun getSize(): Size2 = awaitSize()

    /**
     * Missing layout params become -1, which is not WRAP_CONTENT, so the measured width decides.
     */
    private fun measureWidth() = measureDimension(
        dimension = view.layoutParams?.width ?: -1,
        measuredDimension = view.width,
        padding = if (subtractPadding) view.paddingLeft + view.paddingRight else 0
    )

    private fun measureHeight() = measureDimension(
        dimension = view.layoutParams?.height ?: -1,
        measuredDimension = view.height,
        padding = if (subtractPadding) view.paddingTop + view.paddingBottom else 0
    )

    private fun measureDimension(
        dimension: Int,
        measuredDimension: Int,
        padding: Int
    ): Dimension? {
        if (dimension == WRAP_CONTENT) return Dimension.Undefined
        return when {
            // For example, a width of 300 with padding 40 gives Pixel(260), while MATCH_PARENT
            // (-1) fails this test and falls back to the measured size.
            dimension - padding > 0 -> pixel(px = dimension - padding)
            measuredDimension - padding > 0 -> pixel(px = measuredDimension - padding)
            else -> null
        }
    }

    private fun measureSize(): Size2? {
        val width = measureWidth() ?: return null
        val height = measureHeight() ?: return null
        return Size2(width, height)
    }

    /**
     * Removing from a dead observer throws, so the view's current observer is used when the one
     * captured earlier is no longer alive.
     */
    private fun ViewTreeObserver.removeOnPreDrawListenerSafe(listener: OnPreDrawListener) {
        when {
            isAlive -> removeOnPreDrawListener(listener)
            else -> view.viewTreeObserver.removeOnPreDrawListener(listener)
        }
    }

    private suspend fun ViewSizeProvider<*>.awaitSize(): Size2 {
        return measureSize() ?: suspendCancellableCoroutine { continuation ->
            val viewTreeObserver = view.viewTreeObserver
            val preDrawListener = object : OnPreDrawListener {
                private var isResumed = false

                override fun onPreDraw(): Boolean {
                    measureSize()?.also {
                        viewTreeObserver.removeOnPreDrawListenerSafe(this)

                        // The isResumed flag ensures the continuation is resumed at most once by
                        // this listener.
                        if (!isResumed) {
                            isResumed = true
                            continuation.resume(it)
                        }
                    }

                    // Returning true lets the current draw proceed whether or not a size was
                    // found.
                    return true
                }
            }

            viewTreeObserver.addOnPreDrawListener(preDrawListener)

            // Cancellation removes the listener so it does not outlive the waiting coroutine.
            continuation.invokeOnCancellation {
                viewTreeObserver.removeOnPreDrawListenerSafe(preDrawListener)
            }
        }
    }
}
