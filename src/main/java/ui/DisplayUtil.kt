/*
 * Builds `DisplayMetrics` for a display. `getDefaultMetrics` looks up the default display and
 * passes it to `getMetrics`. `getMetrics` fills a new `DisplayMetrics` with that display's real
 * metrics, or returns it unfilled if the display is null.
 */
package ui

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import androidx.core.hardware.display.DisplayManagerCompat
import org.slf4j.LoggerFactory

object DisplayUtil {

    private val logger = LoggerFactory.getLogger(DisplayUtil::class.java)

    @JvmStatic
    fun getMetrics(display: Display?): DisplayMetrics {
        val metrics = DisplayMetrics()
        if (display != null) {
            return fillRealMetrics(display, metrics)
        }
        return metrics
    }

    fun getDefaultMetrics(context: Context): DisplayMetrics {
        val display = DisplayManagerCompat.getInstance(context).getDisplay(Display.DEFAULT_DISPLAY)

        return getMetrics(display)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun fillRealMetrics(display: Display, displayMetrics: DisplayMetrics): DisplayMetrics {
        // Writes into the passed object and returns that same instance.
        display.getRealMetrics(displayMetrics)

        return displayMetrics
    }
}
