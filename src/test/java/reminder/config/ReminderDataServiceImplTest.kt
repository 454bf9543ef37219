/*
 * Tests ReminderDataServiceImpl, built as the field below, against Robolectric's AlarmManager and
 * NotificationManager shadows. Each reminder is created with a one-hour programme through create.
 * The tests check the alarm's trigger time and the broadcast intent it carries, the errors
 * returned for late, started or unschedulable programmes, the rescheduling of cancelled alarms,
 * and when the permission reminder is due. setUp allows exact alarms and grants both permissions
 * before each test, and tearDown calls service.reset() after it.
 */
package reminder.config

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import alert.notification.ReminderAlertHandler
import app.alerting3.getAlertData
import app.model.Outcome
import com.dalrera.android.services.alerting.local.AlertBroadcastReceiver
import com.dalrera.android.services.common.api.data.Event
import com.welvelia.android.normeren.R
import config.api.ReportObserver
import dataservice.ReminderCallback
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import reminder.schedule.ReminderScheduleError

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReminderDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val events = mutableListOf<Event>()
    /**
     * Gives access to the alarms the service schedules through the real AlarmManager.
     */
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * Captured once per test instance; trigger times below are computed from this value.
     */
    private val now = System.currentTimeMillis()

    /** The reminder service as the injector builds it. */
    private val service = ReminderDataServiceImpl(
        app,
        ReminderDataServiceConfig(app.getString(R.string.normeren_scheme), app.getString(R.string.normeren_host)),
        object : ReminderCallback {
            override val reportObserver = object : ReportObserver {
                // Records every event the service reports.
                override fun onEvent(event: Event) { events.add(event) }
            }
        },
        ReminderAlertHandler(app, R.drawable.ic_notification, ContextCompat.getColor(app, R.color.brand_color), R.mipmap.ic_launcher)
    )

    @Before
    fun setUp() {
        // Exact alarms and both permissions start out allowed; individual tests then withdraw one
        // of them.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app).grantPermissions(Manifest.permission.SCHEDULE_EXACT_ALARM, Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() = runBlocking { service.reset() }

    private fun create(id: String, start: Long) = runBlocking {
        // The programme always lasts HOUR, and its EPG id is the reminder id with an "epg-"
        // prefix.
        service.createReminder(id, "epg-$id", "News", "The news start soon", start, start + HOUR)
    }

    @Test
    fun reminderIsScheduledBeforeTheProgrammeUntilDeleted() = runBlocking {
        val start = now + HOUR
        // The success value 5 matches the default delay: with start = now + 3_600_000, the alarm
        // fires at now + 3_300_000.
        assertEquals(5, (create("d1", start) as Outcome.Success).value)
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(start - 5 * 60_000, alarm.triggerAtTime)
        // The intent stored in the alarm's PendingIntent, as it would be broadcast.
        val fired = shadowOf(alarm.operation!!).savedIntent
        assertEquals(AlertBroadcastReceiver::class.java.name, fired.component!!.className)
        // The URI is built from the EPG id "epg-d1", not from the reminder id "d1".
        assertEquals("normeren://alert/reminder/epg-d1", fired.getAlertData()!!.uri)
        assertTrue((service.hasReminder("d1", start) as Outcome.Success).value)

        // Deleting the reminder also removes its alarm, and the stored reminder is gone.
        assertTrue(service.deleteReminder("d1"))
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertFalse((service.hasReminder("d1", start) as Outcome.Success).value)
    }

    @Test
    fun delaySettingMovesTheAlarmAndLateProgrammesAreRefused() = runBlocking {
        service.setReminderDelayBeforeProgramStartsInMinutes(15)
        create("d1", now + HOUR)
        // With a 15-minute delay, the trigger time is now + 3_600_000 − 900_000 = now + 2_700_000.
        assertEquals(now + HOUR - 15 * 60_000, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        // A programme starting in 10 minutes is closer than the 15-minute delay, so it fails with
        // TooLate carrying that delay.
        assertEquals(ReminderScheduleError.TooLate(15), (create("d2", now + 10 * 60_000) as Outcome.Failure).error)
        // A programme that began a minute ago fails before the delay is compared.
        assertEquals(ReminderScheduleError.ProgramAlreadyStarted, (create("d3", now - 60_000) as Outcome.Failure).error)
    }

    @Test
    fun exactAlarmsAndNotificationsAreNeeded() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        assertEquals(ReminderScheduleError.CannotScheduleExactAlarms, (create("d1", now + HOUR) as Outcome.Failure).error)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // The permission is still granted; turning notifications off is enough to trigger this
        // error.
        assertEquals(ReminderScheduleError.MissingPostNotificationPermission, (create("d1", now + HOUR) as Outcome.Failure).error)
        // Neither failed call leaves an alarm behind.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun upcomingRemindersAreScheduledAgain() = runBlocking {
        create("d1", now + HOUR)
        // Cancels through the real AlarmManager, so only the alarms disappear while the service
        // still holds the reminder.
        alarms.scheduledAlarms.toList().forEach { app.getSystemService(AlarmManager::class.java)!!.cancel(it.operation!!) }
        assertTrue(alarms.scheduledAlarms.isEmpty())
        service.rescheduleAllUpcomingReminders()
        // The rescheduled alarm keeps the same trigger time, using the default 5-minute delay.
        assertEquals(now + HOUR - 5 * 60_000, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
    }

    @Test
    fun missingPermissionsAreToldOnceWhileRemindersAreToCome() = runBlocking {
        create("d1", now + HOUR)
        // False while notifications are enabled, true once they are disabled, and false again
        // after markPermissionReminderShown.
        assertFalse(service.shouldShowPermissionReminder())
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertTrue(service.shouldShowPermissionReminder())
        service.markPermissionReminderShown()
        assertFalse(service.shouldShowPermissionReminder())
    }

    companion object {
        const val HOUR = 3_600_000L
    }
}
