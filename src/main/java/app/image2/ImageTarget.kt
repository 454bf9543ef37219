package app.image2

import android.graphics.drawable.Drawable
import app.drawable.DrawableCallback

/** A [DrawableCallback] that exposes the drawable it currently shows. */
interface ImageTarget : DrawableCallback {

    /** The current [Drawable] set on the target. */
    val drawable: Drawable?
}
