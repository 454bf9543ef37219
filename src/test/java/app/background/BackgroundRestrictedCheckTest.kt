/*
 * Checks BackgroundRestrictedCheck with the shadow ActivityManager reporting a background
 * restriction. showCheck hosts the composable in a new ComponentActivity and idles the main looper
 * so its dialog shows. Dismissing it with back sets the settings flag, and a second showCheck then
 * shows nothing.
 */
package app.background

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.ComponentDialog
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import config.SingletonProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The warning shown by the app's root composable when the system restricts the app in the
 * background: shown once, until the restriction is lifted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackgroundRestrictedCheckTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun showCheck() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { BackgroundRestrictedCheck() }
        // Idling runs the pending composition and the dialog's show before the test reads
        // ShadowDialog.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun warningIsShownOnceWhileTheAppIsRestricted() {
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setBackgroundRestricted(true)
        showCheck()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertEquals(true, dialog.isShowing)

        // Back dismisses the warning, as the user would.
        (dialog as ComponentDialog).onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The dismissal stored this flag in the "settings" group. false is only the default for a
        // missing value.
        assertEquals(true, SingletonProvider.getService(app).getBoolean("settings", "background_restricted_dialog_displayed", false))

        // Clears the latest dialog seen so far, so a null below means the second showCheck showed
        // none.
        ShadowDialog.reset()
        showCheck()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
