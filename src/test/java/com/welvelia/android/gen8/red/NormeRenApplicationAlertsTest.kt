package com.welvelia.android.gen8.red

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.settings.AppInfo
import com.dalrera.android.services.alerting.ip.FirebasePushListenerService
import com.dalrera.android.services.alerting.local.AlertBroadcastReceiver
import com.dalrera.android.services.alerting.service.AlertService
import com.dalrera.android.services.alerting.service.AlertWorkService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import standin.StandInServer
import standin.UsageHandler

/**
 * The alerting module as the application builds it at start, with the injector's alert handler:
 * a push received by the messaging service and the alarm of a reminder set through the injector's
 * reminder service (set again after a reboot) are both shown as notifications.
 */
@RunWith(RobolectricTestRunner::class)
class NormeRenApplicationAlertsTest {

    companion object {
        private lateinit var server: StandInServer

        /** The server and the base-URL setting come before the application, which reads it. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer(UsageHandler()).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    @Test
    fun aPushAndAReminderAlarmAreShownAsNotifications() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.SCHEDULE_EXACT_ALARM)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val worker = Executors.newSingleThreadExecutor()

        // Firebase delivers messages on a worker thread of the service.
        val messaging = Robolectric.buildService(FirebasePushListenerService::class.java).create().get()
        val push = RemoteMessage(Bundle().apply {
            putString("sun_push_version", "1"); putString("type", "system"); putString("push_id", "p1")
            putString("title", "New episode"); putString("default_action_url", "normeren://alert/fip/123")
        })
        worker.submit { messaging.onMessageReceived(push) }.get()
        assertEquals("New episode", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))

        val start = System.currentTimeMillis() + 3_600_000
        runBlocking { app.sessionManager.reminderDataService.createReminder("d1", "epg-1", "News at eight", "Starts soon", start, start + 3_600_000) }
        // A reboot clears the alarms; the boot receiver the manifest declares sets the reminder's again.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        alarms.scheduledAlarms.toList().forEach { app.getSystemService(AlarmManager::class.java).cancel(it.operation!!) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        val deadline = System.currentTimeMillis() + 10_000
        while (alarms.peekNextScheduledAlarm() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val alarm = alarms.peekNextScheduledAlarm()!!
        val fired: Intent = shadowOf(alarm.operation!!).savedIntent
        AlertBroadcastReceiver().onReceive(app, fired)
        assertEquals(AlertService::class.java.name, app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single().service.className)
        // The job system hands the queued work to the service, on the service's worker thread.
        val service = Robolectric.buildService(AlertService::class.java).create().get()
        val onHandleWork = AlertWorkService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        worker.submit { onHandleWork.invoke(service, fired) }.get()

        val reminder = notifications.allNotifications.single { it.channelId == "channel_reminder" }
        assertEquals("News at eight", reminder.extras.getString(Notification.EXTRA_TITLE))
    }
}
