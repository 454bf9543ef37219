/*
 * Supplies the view and padding flag that ViewSizeProvider measures with. Equality and hash
 * combine both, so the same view with different subtractPadding values gives unequal providers.
 */
package app.layout

import android.view.View

/**
 * Resolves the size of the provided [view].
 */
class ViewBoundSizeProvider<T : View>(
    override val view: T,
    override val subtractPadding: Boolean
) : ViewSizeProvider<T> {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ViewBoundSizeProvider<*>) {
            return false
        }
        return view == other.view && subtractPadding == other.subtractPadding
    }

    override fun hashCode(): Int {
        var result = view.hashCode()
        result = 31 * result + subtractPadding.hashCode()
        return result
    }
}
