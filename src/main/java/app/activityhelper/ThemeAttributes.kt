/*
 * Reads single values from the context's current theme, plus one boolean resource.
 */
package app.activityhelper

import android.content.Context
import androidx.annotation.AnyThread
import app.glide.R

object ThemeAttributes {

    // Shared buffer for single-attribute lookups
    private val TEMP_ARRAY = IntArray(1)

    /**
     * Writes the attribute id into the one-slot buffer and resolves it against the theme,
     * returning 0 when the attribute is undefined. The finally block recycles the TypedArray even
     * on return.
     */
    fun getThemeColor(context:Context, attrRes:Int) : Int {
        TEMP_ARRAY[0] = attrRes
        val a = context.obtainStyledAttributes(null, TEMP_ARRAY)
        try {
            return a.getColor(0, 0)
        } finally {
            a.recycle()
        }
    }


    fun getThemeDimensionPixelOffset(context:Context, attrRes:Int) : Int {
        TEMP_ARRAY[0] = attrRes
        val a = context.obtainStyledAttributes(null, TEMP_ARRAY)
        try {
            return a.getDimensionPixelOffset(0, 0)
        } finally {
            a.recycle()
        }
    }

    @AnyThread
    fun getBooleanFlag(context:Context) : Boolean {
        return context.resources.getBoolean(R.bool.boolean_flag)
    }
}
