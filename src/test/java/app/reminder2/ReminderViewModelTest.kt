/*
 * Checks that the status a ReminderViewModel reports for one programme follows the reminder it
 * creates and then deletes, using the reminder service built as the injector builds it. Each step
 * waits on the observed status and then checks the AlarmManager shadow.
 */
package app.reminder2

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import alert.notification.ReminderAlertHandler
import app.model.Outcome
import com.welvelia.android.normeren.R
import config.api.ReportObserver
import dataservice.ReminderCallback
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import reminder.config.ReminderDataServiceConfig
import reminder.config.ReminderDataServiceImpl
import standin.RecordsFixture.Companion.HOUR
import standin.await

/**
 * The reminder of a programme as the guide and detail screens handle it: the status they observe
 * follows the reminder created and deleted through the same view model.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReminderViewModelTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The Robolectric shadow of the AlarmManager, read back after create and delete to see which
     * alarm the service scheduled.
     */
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

    /** The reminder service as the injector builds it. */
    private val service = ReminderDataServiceImpl(
        app,
        ReminderDataServiceConfig(app.getString(R.string.normeren_scheme), app.getString(R.string.normeren_host)),
        object : ReminderCallback { override val reportObserver = object : ReportObserver {} },
        ReminderAlertHandler(app, R.drawable.ic_notification, ContextCompat.getColor(app, R.color.brand_color), R.mipmap.ic_launcher)
    )

    @Before
    fun setUp() {
        // Runs before each test, so the exact-alarm check and the two permissions are in place
        // before the service schedules anything.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app).grantPermissions(Manifest.permission.SCHEDULE_EXACT_ALARM, Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() = runBlocking { service.reset() }

    @Test
    fun theObservedStatusFollowsTheReminderCreatedThenDeleted() {
        // The start is one hour ahead, so an alarm five minutes before it is still in the future.
        val start = System.currentTimeMillis() + HOUR
        val viewModel = ReminderViewModel(service)
        val status = viewModel.hasReminder("d1", start)
        // The status must first report no reminder; only after that is the reminder created.
        status.await { (it as? Outcome.Success)?.value == false }

        val created = viewModel.createReminder("d1", "epg-d1", "News", "The news start soon", start, start + HOUR).await()
        // The created value is 5 and matches the lead the alarm uses: with start = now + HOUR, the
        // trigger is start - 5 * 60_000, which is 300 000 ms earlier.
        assertEquals(5, (created as Outcome.Success).value)
        status.await { (it as? Outcome.Success)?.value == true }
        assertEquals(start - 5 * 60_000, alarms.peekNextScheduledAlarm()!!.triggerAtTime)

        // Deleting must report true, then the status goes back to false and no alarm is left
        // scheduled.
        assertTrue(viewModel.deleteReminder("d1", start).await())
        status.await { (it as? Outcome.Success)?.value == false }
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
