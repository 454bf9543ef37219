/*
 * Turns a stream of MotionEvents into player gestures. After a touch-down, movement beyond a 20dp
 * threshold picks a mode: a mostly horizontal drag becomes a swipe, and a vertical drag controls
 * brightness on the left half or volume on the right. Later moves drive the listener according to
 * that mode. The mode, start point, start volume and brightness, and last move event are shared
 * between the down, move and up handlers, so events must arrive in down, move, up order. Touches
 * in the right, top or bottom edge bands are ignored, except that an up there is replayed from the
 * last move so the gesture still ends.
 */
package player.gesture

import android.content.Context
import android.view.MotionEvent
import ui.DisplayUtil
import core.R
import org.slf4j.LoggerFactory
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

class GestureController(
    private val context: Context,
    private val listener: GestureController.GestureListener
) {
    // Gesture mode states
    enum class GestureMode {
        NONE,
        ABSOLUTE,
        VOLUME,
        BRIGHTNESS,
        HORIZONTAL_SWIPE
    }

    /**
     * getWidth and getHeight give the view size used to scale vertical drags, and the getMax
     * values bound the clamped results.
     */
    interface GestureListener {
        fun onVolumeChanged(volume: Int)
        fun getVolume(): Int
        fun getMaxVolume(): Int
        fun setBrightness(brightness: Float)
        fun getBrightness(): Float
        fun getMaxBrightness(): Float
        fun onSwipeForward()
        fun onSwipeBack()
        fun onAbsoluteStart(x: Int, y: Int)
        fun onAbsoluteMove(x: Int, width: Int, y: Int, height: Int)
        fun onAbsoluteSwipe(startX: Int, startY: Int, endX: Int, endY: Int)
        fun onGestureEnd()
        fun onModeChange(oldMode: GestureMode, newMode: GestureMode)
        fun getWidth(): Int
        fun getHeight(): Int
    }

    /**
     * Pixel width of the right, top and bottom bands where touches are ignored; the left edge has
     * no such band.
     */
    private val edgeMargin: Float = context.resources.getDimension(R.dimen.gesture_edge_margin)
    private var mode = GestureMode.NONE
    private var startX = 0f
    private var startY = 0f
    private var startBrightness = 0f
    private var startVolume = 0
    /**
     * Copy of the latest move, used to build an up when the finger lifts inside an edge band; it
     * is cleared on each down.
     */
    private var lastEvent: MotionEvent? = null

    private fun isInEdgeZone(event: MotionEvent): Boolean {
        val x = event.rawX
        val y = event.rawY
        val displayMetrics = DisplayUtil.getDefaultMetrics(context)
        val width = displayMetrics.widthPixels.toFloat()
        val height = displayMetrics.heightPixels.toFloat()
        // Compares screen-relative raw coordinates with the full display size; for example, with a
        // 1080px-wide display and a 48px margin, any rawX above 1032 is in the zone.
        return x > width - edgeMargin || y < edgeMargin || y > height - edgeMargin
    }

    private fun onTouchDown(event: MotionEvent) {
        startX = event.x
        startY = event.y
        startVolume = listener.getVolume()
        startBrightness = listener.getBrightness()
        // A negative brightness from the listener is treated as unset and replaced by the mid
        // value 0.5.
        if (startBrightness < 0) {
            startBrightness = 0.5f // Default brightness
        }
        // ABSOLUTE mode carries over across touches, while any other mode is reset to NONE so each
        // touch picks its mode again.
        if (mode == GestureMode.ABSOLUTE) {
            listener.onAbsoluteStart(startX.roundToInt(), startY.roundToInt())
        } else {
            setMode(GestureMode.NONE)
        }
    }

    private fun onTouchMove(event: MotionEvent): Boolean {
        val width = listener.getWidth()
        val height = listener.getHeight()
        val x = event.x
        val y = event.y
        val deltaX = x - startX
        val deltaY = y - startY
        val distance = sqrt(deltaX * deltaX + deltaY * deltaY).toDouble()
        
        when (mode) {
            GestureMode.NONE -> {
                // Below the threshold the move is not consumed and returns false. Above it, the
                // dominant axis decides, and a tie in absolute deltas goes to the vertical branch.
                if (distance > swipeThreshold(context)) {
                    if (abs(deltaY) < abs(deltaX)) {
                        setMode(GestureMode.HORIZONTAL_SWIPE)
                    } else {
                        if (startX <= listener.getWidth() / 2f) {
                            setMode(GestureMode.BRIGHTNESS)
                        } else {
                            setMode(GestureMode.VOLUME)
                        }
                    }
                } else {
                    return false
                }
            }
            GestureMode.ABSOLUTE -> {
                listener.onAbsoluteMove(x.roundToInt(), width, y.roundToInt(), height)
                if (distance <= swipeThreshold(context)) {
                    return false
                }
            }
            GestureMode.VOLUME -> {
                // An upward drag has negative deltaY, so the sign flip raises the volume. For
                // example, with a max of 15 and a height of 1000, a 200px upward drag adds 3 to
                // startVolume, and the result is clamped to 0..max.
                val volumeDelta = (-deltaY * listener.getMaxVolume() / height).toInt()
                val newVolume = max(0, min(listener.getMaxVolume(), startVolume + volumeDelta))
                listener.onVolumeChanged(newVolume)
            }
            GestureMode.BRIGHTNESS -> {
                // Same scaling as volume but kept as a float, relative to the brightness captured
                // at touch-down.
                val brightnessDelta = (-deltaY * listener.getMaxBrightness() / height)
                val newBrightness = max(0f, min(listener.getMaxBrightness(), startBrightness + brightnessDelta))
                listener.setBrightness(newBrightness)
            }
            GestureMode.HORIZONTAL_SWIPE -> {
                // Fires on every move while in this mode, not once per gesture; a deltaX of zero
                // counts as back.
                if (deltaX > 0) {
                    listener.onSwipeForward()
                } else {
                    listener.onSwipeBack()
                }
            }
        }
        return true
    }

    private fun onTouchUp(event: MotionEvent) {
        // The up position is first handled as a final move, and the result tells whether the touch
        // ever passed the threshold.
        val scrolled = onTouchMove(event)
        val x = event.x
        val y = event.y

        if (mode == GestureMode.ABSOLUTE) {
            listener.onAbsoluteSwipe(startX.roundToInt(), startY.roundToInt(), x.roundToInt(), y.roundToInt())
        } else {
            setMode(GestureMode.NONE)
        }

        // onGestureEnd is reported only for a touch that stayed under the threshold, after the
        // mode has already been reset.
        if (!scrolled) {
            listener.onGestureEnd()
        }
    }

    private fun setMode(newMode: GestureMode) {
        val oldMode = mode
        // Requests for the current mode are dropped, so onModeChange fires only on real
        // transitions and before mode is updated.
        if (newMode == oldMode) return
        listener.onModeChange(oldMode, newMode)
        mode = newMode
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        var eventToProcess = event
        
        // Inside an edge band only an up that follows a move is handled, replayed as a copy of the
        // last move retyped as ACTION_UP. Downs and moves there return false.
        if (isInEdgeZone(event)) {
            if (lastEvent != null && event.actionMasked == MotionEvent.ACTION_UP) {
                eventToProcess = MotionEvent.obtain(lastEvent!!).apply { action = MotionEvent.ACTION_UP }
            } else {
                return false
            }
        }

        when (eventToProcess.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Clearing lastEvent stops a move from an earlier gesture being replayed for this
                // one.
                lastEvent = null
                onTouchDown(eventToProcess)
            }
            MotionEvent.ACTION_UP -> onTouchUp(eventToProcess)
            MotionEvent.ACTION_MOVE -> {
                onTouchMove(eventToProcess)
                // Copied because the framework may recycle the passed event after dispatch.
                lastEvent = MotionEvent.obtain(eventToProcess)
            }
        }
        // Events outside the edge bands are reported as consumed, including action types not
        // handled above.
        return true
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(GestureController::class.java)

        // Minimum travel (20dp) before a gesture is recognised
        private fun swipeThreshold(context: Context): Int {
            // For example, a density of 2.625 gives 52.5, truncated by toInt to 52px.
            return (context.resources.displayMetrics.density * 20f).toInt()
        }
    }
}
