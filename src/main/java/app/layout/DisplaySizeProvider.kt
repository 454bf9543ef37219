/*
 * Returns a square size whose sides both equal the longer display side, e.g. 1080x2400 yields
 * 2400x2400. Equality compares only the Context.
 */
package app.layout

import android.content.Context
import kotlin.math.max

class DisplaySizeProvider(private val context: Context) : SizeProvider {

    override suspend fun getSize(): Size2 {
        val metrics = context.resources.displayMetrics
        val maxDimension = pixel(px = max(metrics.widthPixels, metrics.heightPixels))
        return Size2(maxDimension, maxDimension)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is DisplaySizeProvider && context == other.context
    }

    override fun hashCode(): Int {
        return context.hashCode()
    }
}
