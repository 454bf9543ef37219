/*
 * Draws a horizontal row of identical markers, one per page, and highlights either the active page
 * or every page up to it. The constructor reads styled attributes for the highlight mode, a tint
 * list and the marker drawable, which fixes the marker and step widths. setMaxCount then derives
 * the minimum size that onMeasure reports, while setPage only triggers a redraw. onDraw centres
 * the row inside the padding and paints the same drawable once per page, moving its bounds and
 * changing its tint each time.
 */
package com.dalrera.android.services.common.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import box.discovery.AudienceReporter
import ui.ColorUtil
import box.discovery.ThemeAttrs
import box.discovery.ViewIds
import org.slf4j.LoggerFactory

/**
 * A "stepper" view for presenting dots
 */
open class DalreraDotStepperView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = ThemeAttrs.dotStepperStyle
) :
    View(context, attrs, defStyle) {

    companion object {
        private val LOG = LoggerFactory.getLogger(DalreraDotStepperView::class.java)
    }

    /**
     * Number of markers drawn. activePage is not clamped to it, so a negative page highlights no
     * marker, and a page past the end highlights none, or every marker when includePrevious is
     * set.
     */
    protected var pageCount = 0
    protected var activePage = 0

    protected var markerColorStateList: ColorStateList? = null

    protected var markerDrawable: Drawable? = null

    /**
     * Both are set only when a drawable is assigned, and stepWidth is one marker plus the gap that
     * follows it.
     */
    protected var markerWidth = 0
    protected var stepWidth = 0
    /**
     * A single Rect is reused for every marker on every draw.
     */
    private val bounds = Rect()

    /**
     * When true, every marker up to and including the active one is selected, like a progress bar;
     * when false, only the active marker is selected.
     */
    protected var includePrevious = false

    init {

        context.obtainStyledAttributes(attrs, ViewIds.dotStepper, defStyle, 0).apply {
            includePrevious = getBoolean(ViewIds.dotStepperIncludePrevious, false)

            // Without a marker color attribute, a two-entry list is built from the theme's
            // inactive and active colors, with gray and black used when those theme colors can't
            // be resolved.
            markerColorStateList = getColorStateList(ViewIds.dotStepperMarkerColor)
                ?: ColorStateList(
                    arrayOf(
                        View.ENABLED_STATE_SET,
                        View.SELECTED_STATE_SET
                    ),
                    intArrayOf(
                        ColorUtil.resolveColorStateList(
                            context,
                            ThemeAttrs.colorInactive
                        )?.defaultColor ?: Color.GRAY,
                        ColorUtil.resolveColorStateList(
                            context,
                            ThemeAttrs.colorActive
                        )?.defaultColor ?: Color.BLACK
                    )
                )

            // Falls back to the library stepper dot when the attribute gives no drawable; this
            // call also fixes markerWidth and stepWidth before any layout happens.
            updateMarkerDrawable(
                getDrawable(ViewIds.dotStepperMarkerDrawable) ?: ContextCompat.getDrawable(
                    context,
                    AudienceReporter.stepperDot
                )
            )
            // The typed array must be recycled once read, and nothing reads it after this point.
            recycle()
        }
    }

    private fun updateLayoutSize() {
        // Covers every step but drops the gap after the last marker: with stepWidth 29 and spacing
        // 9.0, three pages need 3 * 29 - 9 = 78 pixels.
        minimumWidth = pageCount * stepWidth - getSpacing().toInt()
        markerDrawable?.let {
            // With no drawable, the previous minimum height stays.
            minimumHeight = it.intrinsicHeight
        }
        // The size can change, so a layout pass is requested as well as a redraw.
        requestLayout()
        invalidate()
    }

    private fun updateMarkerDrawable(drawable: Drawable?) {
        markerDrawable = drawable
        drawable?.let {
            // markerWidth must be assigned first because getSpacing reads it: an intrinsic width
            // of 20 gives spacing 9.0 and a stepWidth of (20 + 0.5 + 9.0).toInt() = 29.
            markerWidth = it.intrinsicWidth
            stepWidth = (markerWidth + 0.5f + getSpacing()).toInt()
        }
    }

    protected fun drawMarker(canvas: Canvas?, bounds: Rect?) {
        if (canvas != null) {
            // The shared drawable is moved to the given bounds before each draw. A null bounds
            // throws here, while a null canvas skips drawing.
            markerDrawable?.bounds = bounds!!
            markerDrawable?.draw(canvas)
        }
    }

    /**
     * Gap between markers, 45 percent of the marker width. Subclasses can override it, and
     * stepWidth picks up the result only when a drawable is set.
     */
    protected open fun getSpacing(): Float {
        return markerWidth * 0.45f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        markerDrawable?.let { drawable ->
            bounds.top = paddingTop + (height - paddingTop - paddingBottom - suggestedMinimumHeight).shr(1)
            bounds.bottom = bounds.top + drawable.intrinsicHeight

            // The extra 1 rounds the half up: a width of 101 with no padding and a minimum width
            // of 78 leaves 24, so the row starts at 12 rather than 11.
            var left = paddingLeft + (width + 1 - paddingLeft - paddingRight - suggestedMinimumWidth).shr(1)

            val usedStepWidth = stepWidth
            for (i in 0 until pageCount) {
                val selected = if (includePrevious) i <= activePage else i == activePage

                // The state is switched per marker so that a state-aware drawable can render
                // selected and unselected dots differently.
                drawable.state =
                    if (selected) View.SELECTED_STATE_SET else View.EMPTY_STATE_SET

                // SRC_IN tints the drawable's opaque pixels with the state color. An unselected
                // marker passes an empty state set, which matches neither entry of the fallback
                // list and so takes its default color.
                markerColorStateList?.let {
                    drawable.setColorFilter(
                        it.getColorForState(
                            if (selected) View.SELECTED_STATE_SET else View.EMPTY_STATE_SET,
                            it.defaultColor
                        ), PorterDuff.Mode.SRC_IN
                    )
                }

                bounds.left = left
                bounds.right = left + markerWidth

                drawMarker(canvas, bounds)
                left += usedStepWidth
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize returns the minimum for an unspecified spec, caps it at the spec size for
        // at-most, and uses the spec size for exactly; the suggested minimums also honour the
        // background's minimum size.
        val w = resolveSize(suggestedMinimumWidth, widthMeasureSpec)
        val h = resolveSize(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    fun setMaxCount(maxCount: Int) {
        // An unchanged count returns early, which avoids a layout pass.
        if (pageCount != maxCount) {
            this.pageCount = maxCount
            this.updateLayoutSize()
        }
    }

    fun setPage(page: Int) {
        // Only the highlight changes, not the size, so a redraw is enough and no new layout is
        // needed.
        if (activePage != page) {
            this.activePage = page
            invalidate()
        }
    }
}
