/*
 * Reads and sets the media stream volume through the system AudioManager. If setting the volume
 * throws a SecurityException, it may open the system screen for granting Do Not Disturb policy
 * access. That happens only when ColorUtil.isTablet is true and access is not yet granted.
 */
package device

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.provider.Settings
import ui.ColorUtil

class VolumeController(private val context: Context) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private fun requestNotificationPolicyAccess() {
        if (ColorUtil.isTablet(context)) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            if (!notificationManager.isNotificationPolicyAccessGranted) {
                val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                // The activity is started from the application context, outside any activity task,
                // so it needs FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.applicationContext.startActivity(intent)
            }
        }
    }

    fun getMaxVolume(): Int = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    fun getVolume() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    fun setVolume(newVolume: Int) {

        try {
            // Flag 0 changes the volume without showing system volume UI; newVolume should lie
            // between 0 and getMaxVolume().
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0)
        } catch (e: SecurityException) {
            // The volume change was refused; ask for Do Not Disturb access
            requestNotificationPolicyAccess()
        }
    }

    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(VolumeController::class.java)
    }
}
