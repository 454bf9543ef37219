/*
 * Changes a TextView in place: typeface weight, justification, the underline paint flag and
 * visibility.
 */
package app.extension

import android.annotation.SuppressLint
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.text.LineBreaker
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.TextView

fun TextView.setBold() {
    this.typeface = Typeface.create(this.typeface, Typeface.BOLD)
}

@SuppressLint("WrongConstant")
fun TextView.setJustified() {
    // Both branches set inter-word justification, and below Android O the view is left unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        this.justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        this.justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
    }
}

fun TextView.setNormal() {
    this.typeface = Typeface.create(this.typeface, Typeface.NORMAL)
}

/**
 * The mask clears only the underline bit and keeps the other paint flags; addStrikeThrough sets
 * that same bit.
 */
fun TextView.removeStrikeThrough() {
    this.paintFlags = this.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
}

fun TextView.setVisibleIfNotEmpty() {
    // Empty or null text hides the view with GONE, so it takes no layout space.
    this.visibility = when (TextUtils.isEmpty(this.text)) {
        true -> View.GONE
        false -> View.VISIBLE
    }
}

fun TextView.addStrikeThrough() {
    this.paintFlags = this.paintFlags or Paint.UNDERLINE_TEXT_FLAG
}
