/*
 * Schedules and cancels exact wake-up alarms that broadcast alert data to AlertBroadcastReceiver.
 * scheduleAlert draws a random request code and builds a one-shot, immutable broadcast
 * PendingIntent under it, then hands that to AlarmManager. It returns the code, which the caller
 * must keep for cancelAlert. cancelAlert rebuilds a PendingIntent for the same receiver, action
 * and request code and asks AlarmManager to cancel it.
 */
package app.alert

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.AnyThread
import app.alerting3.putAlertData
import org.slf4j.LoggerFactory
import app.parc.request.StringUtils
import com.dalrera.android.services.alerting.ip.AlertData
import com.dalrera.android.services.alerting.local.AlertBroadcastReceiver
import java.util.Random

/**
 * Schedule alert
 */
internal object AlertScheduler {

    private val logger = LoggerFactory.getLogger(AlertScheduler::class.java)

    @AnyThread
    private fun setExactAlarm(context: Context, intent: PendingIntent, triggerAtMillis: Long) {
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?)?.also { alarmManager ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()
            ) {
                // RTC_WAKEUP counts in wall-clock milliseconds and wakes the device, and this call
                // lets the alarm fire even while the device is idle.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, triggerAtMillis, intent
                )
            }
        }
    }

    @AnyThread
    private fun createPendingIntent(
        context: Context,
        key: Int,
        data: AlertData,
        extras: Bundle?
    ): PendingIntent {
        val intent = Intent(context, AlertBroadcastReceiver::class.java).also {
            it.setPackage(context.packageName)
            it.action = "com.dalrera.services.alerting.ALERT"
        }
        val alertData = AlertData(data).also {
            val id = it.id
            // Adds the "local_" prefix unless the id already starts with it; a null or empty id is
            // prefixed as well.
            if (StringUtils.isNullOrEmpty(id) || (id != null && !id.startsWith("local_"))) {
                it.setId("local_$id")
            }
        }
        // Copy the extras instead of reusing the given instance
        val extraBundle = Bundle().also {
            extras?.let { bundle ->
                it.putAll(bundle)
            }
        }
        intent.putAlertData(alertData, null, null, extraBundle)
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once, and FLAG_IMMUTABLE stops whoever
        // sends it from changing the intent.
        return PendingIntent.getBroadcast(
            context,
            key,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    @AnyThread
    private fun createLocalPendingIntent(
        context: Context,
        key: Int,
        uri: String?,
        message: String?,
        id: Int,
        extras: Bundle?,
        sound: String?,
        endTime: Long
    ): PendingIntent {
        return createPendingIntent(
            context,
            key,
            AlertData("local_$id", message, uri, sound, endTime),
            extras
        )
    }

    private fun nextRequestCode(): Int {
        // Each call builds a new Random and returns any Int, negative values included.
        return Random().nextInt()
    }

    @AnyThread
    fun scheduleAlert(context: Context, time: Long, alertData: AlertData): Int {
        val requestCode = nextRequestCode()
        // An alert without a uri still gets a request code, but no alarm is set for it.
        if (alertData.uri != null) {
            setExactAlarm(context, createPendingIntent(context, requestCode, alertData, null), time)
        }
        return requestCode
    }

    @AnyThread
    fun cancelAlert(context: Context, requestCode: Int, uri: String) {
        // Passes the caller's request code and uri; the message, id, sound and endTime given here
        // only fill the new AlertData.
        val pendingIntent = createLocalPendingIntent(
            context = context,
            key = requestCode,
            uri = uri,
            message = null,
            id = 0,
            extras = null,
            sound = null,
            endTime = 0
        )
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?)?.cancel(pendingIntent)
    }

}
