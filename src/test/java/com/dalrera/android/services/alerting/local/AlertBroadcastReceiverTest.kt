/*
 * Follows a reminder from its alarm to its notification: the reminder service schedules an alarm,
 * and the alarm's broadcast intent is handed to AlertBroadcastReceiver, which queues a job for
 * AlertService. The test then runs the service's work on a worker thread and checks the
 * notification that is posted. The reminder service uses the AlertingFixture's handler and is
 * reset after each test.
 */
package com.dalrera.android.services.alerting.local

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.dalrera.android.services.alerting.service.AlertService
import com.dalrera.android.services.alerting.service.AlertWorkService
import com.dalrera.android.services.common.api.data.Event
import com.welvelia.android.normeren.R
import config.api.ReportObserver
import dataservice.ReminderCallback
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import reminder.config.ReminderDataServiceConfig
import standin.AlertingFixture
import reminder.config.ReminderDataServiceImpl

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlertBroadcastReceiverTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val alerting = AlertingFixture(app)

    /** Reminders as the injector builds them. */
    private val reminders = run {
        // Exact alarms are allowed while the field is built, before the service that schedules
        // them exists.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        ReminderDataServiceImpl(
            app,
            ReminderDataServiceConfig(app.getString(R.string.normeren_scheme), app.getString(R.string.normeren_host)),
            object : ReminderCallback { override val reportObserver = object : ReportObserver { override fun onEvent(event: Event) {} } },
            alerting.handler
        )
    }

    @After
    fun tearDown() {
        // Reminders are cleared before the fixture they use is closed.
        runBlocking { reminders.reset() }
        alerting.close()
    }

    @Test
    fun reminderAlarmIsShownAsANotificationInTheReminderChannel() = runBlocking {
        // The start is one hour ahead, so the reminder's alarm lies in the future.
        val start = System.currentTimeMillis() + 3_600_000
        reminders.createReminder("d1", "epg-1", "News at eight", "Starts in 5 minutes", start, start + 3_600_000)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // The intent the alarm's PendingIntent would broadcast, passed to the receiver by hand.
        val fired: Intent = shadowOf(alarm.operation!!).savedIntent

        AlertBroadcastReceiver().onReceive(app, fired)
        // The receiver only queues work: exactly one pending job, aimed at AlertService.
        val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single()
        assertEquals(AlertService::class.java.name, job.service.className)

        // The job system hands the queued work to the service, on the service's worker thread.
        val service = Robolectric.buildService(AlertService::class.java).create().get()
        // onHandleWork is looked up on AlertWorkService, where it is declared, and made accessible
        // so that it can be called from outside.
        val onHandleWork = AlertWorkService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }
        // get() waits for the work and rethrows any failure in it.
        Executors.newSingleThreadExecutor().submit { onHandleWork.invoke(service, fired) }.get()

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("channel_reminder", posted.channelId)
        assertEquals("News at eight", posted.extras.getString(Notification.EXTRA_TITLE))
        // The click opens the reminder deep link built from the EPG id passed to createReminder.
        assertEquals("normeren://alert/reminder/epg-1", shadowOf(posted.contentIntent).savedIntent.dataString)
    }
}
