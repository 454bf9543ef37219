/*
 * Gives reminder alerts their own notification channel on top of the AlertHandlerUi behaviour.
 * resolveNotificationChannelId sends reminder alerts to "channel_reminder", and
 * createNotificationChannel builds that channel. Any other id goes to the superclass. Both
 * overrides use the same literal id, so they must be changed together.
 */
package alert.notification

import alert.reminder.isReminder
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.dalrera.android.services.alerting.ip.AlertData
import com.dalrera.android.services.alerting.ui.AlertHandlerUi
import org.slf4j.LoggerFactory

class ReminderAlertHandler(
    context: Context,
    @DrawableRes iconResId: Int,
    @ColorInt private val color: Int,
    @DrawableRes largeIconRes: Int
) : AlertHandlerUi(context, iconResId, color, largeIconRes) {

    companion object {
        private val logger = LoggerFactory.getLogger(ReminderAlertHandler::class.java)
    }

    override fun createNotificationChannel(channelId: String): NotificationChannel? {
        // NotificationChannel exists only from API 26 (O), so below that even the reminder id
        // falls through to the superclass.
        return if ("channel_reminder" == channelId && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "channel_reminder",
                context.getString(R.string.alert_reminder_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            // The channel is high importance and shows on the lock screen publicly, with lights
            // and vibration enabled.
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.enableLights(true)
            channel.enableVibration(true)
            // Keeping color as a property lets the channel light use the same color that is passed
            // to the base class.
            channel.lightColor = color
            channel
        } else {
            super.createNotificationChannel(channelId)
        }
    }

    override fun resolveNotificationChannelId(alertData: AlertData): String? {
        return if (alertData.isReminder()) "channel_reminder"
        else super.resolveNotificationChannelId(alertData)
    }
}
