package ui

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import org.slf4j.LoggerFactory

/**
 * Add some useful color functions.
 */
object ColorUtil {

    private val logger = LoggerFactory.getLogger(ColorUtil::class.java)

    @JvmStatic
    @AnyThread
    fun isTablet(context: Context) = context.resources.getBoolean(BoolRes.IS_TABLET)

    @JvmStatic
    @AnyThread
    fun isSmallScreen(context: Context) = context.resources.getBoolean(BoolRes.IS_SMALL_SCREEN)

    /**
     * Resolve the ColorStateList from the theme attribute.
     *
     * @param context The context to use.
     * @param attr The resource identifier of the desired theme attribute.
     * @return The [ColorStateList] resolved from the given attr.
     */
    @UiThread
    fun resolveColorStateList(context: Context, attr: Int): ColorStateList? {
        val ta = context.obtainStyledAttributes(null, intArrayOf(attr))
        try {
            // Index 0 because only one attribute was requested; null when the theme does not
            // resolve it.
            return ta.getColorStateList(0)
        } finally {
            // In finally so the TypedArray is recycled even if reading the color throws.
            ta.recycle()
        }
    }

    /**
     * Convert an [Int] RGB to hex color.
     */
    @AnyThread
    fun toHexColor(intColor: Int): String {
        // The mask drops the alpha byte, so 0x80FF0000 becomes "#FF0000"; %06X keeps leading
        // zeros, as in "#0000FF".
        return String.format("#%06X", intColor and 0xFFFFFF)
    }
}
