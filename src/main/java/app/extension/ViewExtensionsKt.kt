/*
 * Provides View helpers for visibility, click listeners, margins and touch-area enlargement.
 * increaseHitArea converts dp to pixels, then defers to applyHitArea on the parent's message
 * queue, so the view's hit rectangle is read after layout.
 */
package app.extension

import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup

fun View.makeGone() { visibility = View.GONE }

fun View.makeInvisible() { visibility = View.INVISIBLE }

fun View.makeVisible() { visibility = View.VISIBLE }

/**
 * A distinct JvmName is needed because this top-level function and the extension compile to the
 * same static signature.
 */
@JvmName("makeGoneView")
fun makeGone(view: View) = view.makeGone()

@JvmName("makeVisibleView")
fun makeVisible(view: View) = view.makeVisible()

fun View.setOnSafeClick(onSafeClick: (View) -> Unit) {
    setOnClickListener(SafeClickListener { onSafeClick(it) })
}

/**
 * A null argument keeps the current margin. The view's layout params must be MarginLayoutParams,
 * or the cast throws.
 */
fun View.setMargins(
    leftMargin: Int? = null,
    topMargin: Int? = null,
    rightMargin: Int? = null,
    bottomMargin: Int? = null
) {
    val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.setMargins(
        leftMargin ?: layoutParams.leftMargin,
        topMargin ?: layoutParams.topMargin,
        rightMargin ?: layoutParams.rightMargin,
        bottomMargin ?: layoutParams.bottomMargin
    )
    // Reassigning the params, rather than only mutating them, makes the view apply the new
    // margins.
    this.layoutParams = layoutParams
}

// Enlarges the touchable area by the given dp on every side through the parent's TouchDelegate.
fun View.increaseHitArea(dp: Float) {
    // Uses the system display metrics; at density 2, 8 dp becomes 16 px.
    val px = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp,
        Resources.getSystem().displayMetrics
    ).toInt()
    // Throws if the parent is not a View, for example when the view is detached.
    val parent = parent as View
    parent.post { applyHitArea(this, px, parent) }
}

private fun applyHitArea(view: View, padding: Int, parent: View) {
    val hitRect = Rect()
    view.getHitRect(hitRect)
    hitRect.top -= padding
    hitRect.left -= padding
    hitRect.bottom += padding
    hitRect.right += padding
    // A parent holds a single touchDelegate, so calling this for another child of the same parent
    // replaces the earlier one.
    parent.touchDelegate = TouchDelegate(hitRect, view)
}
