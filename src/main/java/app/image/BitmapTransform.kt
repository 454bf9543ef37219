package app.image

import android.graphics.Bitmap
import app.layout.Size2

/**
 * A simple interface that transforms a bitmap.
 */
internal interface BitmapTransform {
    /**
     * Return a unique identifier of this transformation.
     */
    fun getCacheKey(): String

    /**
     * Apply a desired transform operation on the given bitmap and return the result
     */
    suspend fun transform(input: Bitmap, size: Size2): Bitmap
}
