/*
 * Sets the screen brightness of one activity's window through a per-window override, leaving the
 * system setting untouched. Instances come only from create, which takes a starting level from
 * system settings. The other methods read and write the window's screenBrightness attribute
 * directly.
 */
package device

import android.app.Activity
import android.provider.Settings
import android.view.WindowManager

class BrightnessController private constructor(private val activity: Activity, private val initWindowsLayoutBrightness: Float) {

    fun getBrightness(): Float = activity.window.attributes.screenBrightness

    /**
     * Reset visible brightness to system default
     */
    fun resetBrightness() {
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
    }

    /**
     * The attributes must be assigned back to the window for the new value to apply. Values run
     * from 0 to 1, or BRIGHTNESS_OVERRIDE_NONE to follow the system.
     */
    fun setBrightness(screenBrightness: Float) = with(activity) {
        val layoutParams = window.attributes
        layoutParams.screenBrightness = screenBrightness
        window.attributes = layoutParams
    }

    companion object {

        private val log = org.slf4j.LoggerFactory.getLogger(BrightnessController::class.java)

        fun create(activity: Activity): BrightnessController {
            with(activity) {
                val windowBrightness = window.attributes.screenBrightness

                // Uses 128 unless the brightness is set manually and can be read
                var brightness = 128
                try {
                    if (Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                        brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                    }
                } catch (e: Settings.SettingNotFoundException) {
                }

                // System brightness uses a 0–255 scale, so the default 128 becomes about 0.502 and
                // a manual 255 becomes 1.0.
                return BrightnessController(this, brightness / 255f)
            }
        }
    }
}
