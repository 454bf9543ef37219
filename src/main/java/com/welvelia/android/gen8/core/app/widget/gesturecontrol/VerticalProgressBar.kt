/*
 * Turns a ProgressBar on its side so that it fills from bottom to top. The measure specs are
 * swapped and the measured size is flipped back. Sizes are passed on swapped, and drawing is
 * rotated by -90° and then shifted by the view height, so that progress 0 lands on the bottom
 * edge. setProgress forces a redraw.
 */
package com.welvelia.android.gen8.core.app.widget.gesturecontrol

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ProgressBar

class VerticalProgressBar(context: Context?, attrs: AttributeSet?) : ProgressBar(context, attrs) {

    @Synchronized
    override fun onDraw(c: Canvas) {
        c.rotate(-90f)
        // After the rotation, a drawn x of 0 maps to screen y = height (the bottom) and a drawn x
        // of height maps to the top.
        c.translate(-height.toFloat(), 0f)

        super.onDraw(c)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The horizontal bar is measured with the specs exchanged, so that its length is
        // constrained by the available height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        invalidate()
    }
}
