/*
 * Sends the user to the system settings screens that the reminders depend on. Each function starts
 * a settings activity and returns at once, without reporting what the user chose there.
 */
package settings

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import com.welvelia.android.normeren.R

/**
 * Opens the system settings that the reminders need: notifications of the app, its reminder
 * channel, the do-not-disturb access and the exact alarms.
 */
object ReminderScheduler {

    /**
     * Both creating the channel and opening its settings use this id, so renaming it would leave a
     * channel created under the old id in place.
     */
    private const val CHANNEL_REMINDER = "channel_reminder"

    @RequiresApi(Build.VERSION_CODES.P)
    fun requestNotificationPolicyAccess(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
    }

    fun openNotificationSettings(activity: Activity) {
        // From Android O, the app's own notification page opens directly; older releases lack that
        // action, so the app details page is shown instead.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        }
        activity.startActivity(intent)
    }

    /**
     * Creates the reminder channel when it does not exist yet, then opens its settings.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(activity: Activity) {
        val notificationManager = NotificationManagerCompat.from(activity)
        // The channel is created only when absent, so calling this again just reopens the settings
        // of the existing channel.
        if (notificationManager.getNotificationChannel(CHANNEL_REMINDER) == null) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_REMINDER,
                    activity.getString(R.string.alert_reminder_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
        activity.startActivity(
            Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, CHANNEL_REMINDER)
        )
    }

    /**
     * The exact-alarm setting exists only from Android S; the package URI opens the page for this
     * app.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    fun requestExactAlarmAccess(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
