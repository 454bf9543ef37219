package app.drawable

import android.graphics.drawable.Drawable
import androidx.annotation.MainThread

/**
 * Receives the display events of a drawable.
 */
interface DrawableCallback {

    /**
     * Event triggered when a drawable is being displayed.
     *
     * @param drawable attached drawable.
     */
    @MainThread
    fun onDrawableAttached(drawable: Drawable) {}

    /**
     * Event triggered when a drawable is not being displayed anymore.
     *
     * @param drawable detached drawable.
     */
    @MainThread
    fun onDrawableDetached(drawable: Drawable) {}

    /**
     * Event triggered when a drawable has changed.
     *
     * @param drawable changed drawable.
     */
    @MainThread
    fun onDrawableChanged(drawable: Drawable) {}

}
