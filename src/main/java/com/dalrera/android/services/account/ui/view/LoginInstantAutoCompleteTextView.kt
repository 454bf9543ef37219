/*
 * A Material auto-complete field for login that lets filtering run even with no text typed and
 * opens its suggestion list when the field gains focus or is clicked, and a click also asks for
 * the soft keyboard. When the keyboard connects, the field takes its hint from the nearest
 * enclosing TextInputLayout if the field has none of its own.
 */
package com.dalrera.android.services.account.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout

/**
 * Custom Material Auto Complete (used for login auto completion).
 *
 * Makes the search to always be enough to start the filtering logic.
 */
internal class LoginInstantAutoCompleteTextView(context: Context, attrs: AttributeSet?) : MaterialAutoCompleteTextView(context, attrs) {

    /**
     * Any text length, including empty, counts as enough to filter, so the full suggestion list
     * can show before the user types.
     */
    override fun enoughToFilter(): Boolean {
        return true
    }

    @Suppress("ControlFlowWithEmptyBody")
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val superConnection = super.onCreateInputConnection(outAttrs)

        // use the hint of the enclosing TextInputLayout when none is set
        if (superConnection != null && outAttrs.hintText == null) {
            // Climbs the parents until a TextInputLayout is found; the loop ends without a hint
            // once a parent is not a View, such as the view root.
            var p = parent
            while (p is View) {
                if (p is TextInputLayout) {
                    outAttrs.hintText = p.hint
                    break
                } else {
                    p = p.parent
                }
            }
        }

        return superConnection
    }


    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        // A window that is GONE gets no drop-down even when the field gains focus.
        if (windowVisibility == View.GONE) {
            return
        }

        if (focused && adapter != null) {
            // Keycode 0 stands for no key press; this starts filtering on the current text,
            // possibly empty, before the list opens.
            performFiltering(text, 0)
            showDropDown()
        }
    }

    override fun performClick(): Boolean {

        showDropDown()

        // show keyboard

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(this, 0)

        // The base click runs last, after the list and keyboard requests, so click listeners still
        // fire and their result is returned.
        return super.performClick()
    }

}
