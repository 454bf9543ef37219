package ui.tips

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.WorkerThread
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import config.SingletonProvider
import org.slf4j.LoggerFactory
import res.ViewIds
import ui.DisplayUtil
import kotlin.math.sqrt

/**
 * An overlay view that displays a bubble with instructions on top of a particular view, where the bubble does not
 * overlap the central display view. The bubble will always be positioned along the screen edge that has the most space.
 */
@SuppressLint("ViewConstructor")
class TipsView protected constructor() : FrameLayout(null) {

    companion object {
        private val logger = LoggerFactory.getLogger(TipsView::class.java)

        /**
         * Clears the stored tips flags
         */
        @WorkerThread
        fun clearTipsShown(context: Context) {
            // Clears every flag stored under this name, including the one written by
            // setTipsShownSinceAppLaunch.
            SingletonProvider.getService(context).clearAll("dalrera-service-core-sfr-ui-tips", false)
        }

        /**
         * Stores whether the tips were shown since the application was launched
         */
        fun setTipsShownSinceAppLaunch(context: Context, value: Boolean) {
            SingletonProvider.getService(context).putBoolean("dalrera-service-core-sfr-ui-tips", "tips_shown_since_app_launch", value)
        }
    }


    /**
     * The constraintLayout parent is used to position the tips around the spotlight view
     */
    private lateinit var constraintLayout: ConstraintLayout

    private lateinit var constraintSet: ConstraintSet

    private var paint: Paint? = null
    private var bitmap: Bitmap? = null
    private var visible = false

    /**
     * [spotlightRect] : dimensions of spotlight
     * [previousRect] : dimensions from the previous computation of the spotlight
     */
    private val spotlightRect = RectF()
    private val previousRect = RectF()

    private var overlayColor: Int = 0

    /**
     * Spotlight is defined according to the corresponding anchor view
     */
    private var anchorView: View? = null

    /**
     * Useful geometrics
     */
    private val anchorGlobalRect = Rect()
    private val anchorOffset = Point()
    private val anchorDrawingRect = Rect()

    /**
     * When true, dispatchDraw does not recompute the spotlight and reuses the last spotlightRect.
     */
    private var rectsDirty = false

    /**
     * Default margin applied below the tips
     */
    private var topMargin = 0

    private enum class Edge {
        START, END, TOP, BOTTOM
    }

    /**
     * Picks the screen edge with the largest free band, measuring each band by its shorter side.
     * TOP wins ties, and a later edge replaces the choice only when strictly larger. Example on
     * 1080x1920 with oval top 600, left 100, right 980, bottom 900: TOP 600, START 100, END 100,
     * BOTTOM min(1080, 1020) = 1020, so BOTTOM.
     */
    private fun findBestEdge(ovalRect: RectF, width: Int, height: Int): Edge {
        var bestEdge: Edge = Edge.TOP
        var bestSpace = width.coerceAtMost(ovalRect.top.toInt())

        // Left
        var currentSpace: Int = height.coerceAtMost(ovalRect.left.toInt())
        if (currentSpace > bestSpace) {
            bestEdge = Edge.START
            bestSpace = currentSpace
        }

        // Right
        currentSpace = height.coerceAtMost(width - ovalRect.right.toInt())
        if (currentSpace > bestSpace) {
            bestEdge = Edge.END
            bestSpace = currentSpace
        }

        // Bottom
        currentSpace = width.coerceAtMost(height - ovalRect.bottom.toInt())
        if (currentSpace > bestSpace) {
            bestEdge = Edge.BOTTOM
        }

        return bestEdge
    }

    private fun computeSpotlight() {
        // Reset first so a null anchor leaves an empty spotlight at the origin rather than the
        // previous one.
        anchorGlobalRect.set(0, 0, 0, 0)
        anchorOffset.set(0, 0)
        anchorDrawingRect.set(0, 0, 0, 0)

        anchorView?.let { a ->
            a.getGlobalVisibleRect(anchorGlobalRect, anchorOffset)
            a.getDrawingRect(anchorDrawingRect)
        }

        // Each half-axis is (size + margin) / sqrt(2), at least sqrt(2) times the anchor's
        // half-size, which is where an oval just touches the rectangle's corners. So the oval
        // always encloses the anchor. Example: width 200, height 100 gives margin 15, half-width
        // 215 / 1.414 ≈ 152 and half-height 115 / 1.414 ≈ 81.
        val cy = anchorGlobalRect.centerY()
        val cx = anchorGlobalRect.centerX()

        // Extra padding: 10% of the average anchor dimension
        val margin = (anchorGlobalRect.width() + anchorGlobalRect.height()) * 0.1 / 2f

        // Make spotlight 141% of the actual button
        spotlightRect.set(
            (cx-(anchorGlobalRect.width()+margin)/sqrt(2.0)).toFloat(),
            (cy-(anchorGlobalRect.height()+margin)/sqrt(2.0)).toFloat(),
            (cx+(anchorGlobalRect.width()+margin)/sqrt(2.0)).toFloat(),
            (cy+(anchorGlobalRect.height()+margin)/sqrt(2.0)).toFloat()
        )

        // The tips are repositioned every time the spotlight is computed.
        setupTipsConstraints(spotlightRect)
    }

    private fun setupTipsConstraints(ovalRect: RectF) {
        val metrics = DisplayUtil.getDefaultMetrics(context)

        val bestEdge = findBestEdge(ovalRect, metrics.widthPixels, metrics.heightPixels)
        // Bind tips to correct screen edge

        var marginStart = 0
        var marginEnd = 0
        var marginTop = 0
        // Bottom starts at topMargin and is replaced only when the tips sit above the spotlight.
        var marginBottom = topMargin

        // Each branch sets one margin that keeps the tips on its side of the oval. For example,
        // START with screen width 1080 and oval left 300 gives an end margin of 780, so the tips
        // end where the oval begins.
        when (bestEdge) {
            Edge.START -> {
                marginEnd = metrics.widthPixels - ovalRect.left.toInt()
            }

            Edge.END -> {
                marginStart = ovalRect.right.toInt()
            }

            Edge.TOP -> {
                marginBottom = metrics.heightPixels - ovalRect.top.toInt()
            }

            Edge.BOTTOM -> {
                marginTop = ovalRect.bottom.toInt()
            }
        }

        // All four margins are written each time so a margin left from a previous edge does not
        // linger.
        constraintSet.setMargin(
            ViewIds.TIPS_ID,
            ConstraintSet.START,
            marginStart
        )
        constraintSet.setMargin(
            ViewIds.TIPS_ID,
            ConstraintSet.END,
            marginEnd
        )
        constraintSet.setMargin(
            ViewIds.TIPS_ID,
            ConstraintSet.BOTTOM,
            marginBottom
        )
        constraintSet.setMargin(
            ViewIds.TIPS_ID,
            ConstraintSet.TOP,
            marginTop
        )

        constraintSet.applyTo(constraintLayout)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val bitmap = bitmap

        // Resized
        val needsRedraw = width > 0 && height > 0 &&
                (bitmap == null || bitmap.width != width || bitmap.height != height)
        // The bitmap is created on the first draw and replaced when the view size changes.
        if (needsRedraw) {
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }

        this.bitmap?.let { b ->
            if (!rectsDirty) {
                // The old spotlight is saved before recomputing so the two can be compared below.
                previousRect.set(spotlightRect)
                computeSpotlight()
            }

            if (needsRedraw || previousRect != spotlightRect) {
                val offscreenCanvas = Canvas(b)
                // Cleared first so a translucent overlay color is not blended over the previous
                // frame.
                b.eraseColor(Color.TRANSPARENT)
                offscreenCanvas.drawColor(overlayColor)
                // paint must be set before any draw reaches here, or the !! throws.
                offscreenCanvas.drawOval(spotlightRect, paint!!)
            }

            // Drawn before super.dispatchDraw so children, including the tips, appear above the
            // overlay.
            canvas.drawBitmap(b, 0f, 0f, null)
        }

        super.dispatchDraw(canvas)
    }

    /**
     * Reports the visible flag instead of the usual window and ancestor check.
     */
    override fun isShown(): Boolean {
        return this.visible
    }

    /**
     * Consumes every touch event so the views below cannot be reached
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }
}
