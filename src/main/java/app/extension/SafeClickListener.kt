package app.extension

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores clicks happening less than [defaultInterval] ms after the last handled one.
 */
class SafeClickListener(
    private var defaultInterval: Int = 1000, private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        // elapsedRealtime is monotonic, so wall-clock changes cannot unblock or block clicks.
        if (SystemClock.elapsedRealtime() - lastClickTime < defaultInterval) return
        // Only handled clicks restart the window, so repeated rejected taps do not extend it.
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }

}
