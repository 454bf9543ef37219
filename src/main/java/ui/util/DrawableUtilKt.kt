package ui.util

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.geometry.Size

/**
 * Compute the intrinsic size of the drawable.
 */
private fun Drawable.intrinsicSize(): Size {
    // A negative value in either dimension, such as width -1 with height 48, makes the whole size
    // Unspecified.
    return if (intrinsicWidth >= 0 && intrinsicHeight >= 0) {
        // Use the drawable's intrinsic size if it is specified (i.e. not -1)
        Size(intrinsicWidth.toFloat(), intrinsicHeight.toFloat())
    } else {
        // Otherwise, we don't know what the size will be, and so we use Unspecified
        Size.Unspecified
    }
}

/**
 * Lazily allocated main-thread handler.
 */
private val mainHandler by lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }
