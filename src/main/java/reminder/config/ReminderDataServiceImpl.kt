/*
 * Schedules reminders for upcoming programs as system alerts and keeps a database row for each
 * one, so the alert can later be found, cancelled or scheduled again. createReminder and
 * hasReminder both pass through canCreateReminder, which checks timing, exact-alarm permission,
 * notifications, the reminder channel and background restriction before it looks for a duplicate
 * row. The lead time in minutes lives as a string in the settings table and is read on each call.
 * Deleting, resetting and rescheduling all cancel alerts through the request code and uri stored
 * with each row, and construction starts a background purge of expired rows.
 */
package reminder.config

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import androidx.room.withTransaction
import app.alert.AlertScheduler
import app.analytics.EventLogger
import app.model.Outcome
import alert.notification.ReminderAlertHandler
import com.dalrera.android.services.alerting.ip.AlertData
import com.dalrera.android.tv.reminder.database.ReminderDatabase
import db.reminder.ReminderEntity
import db.reminder.ReminderSettingEntity
import dataservice.ReminderCallback
import dataservice.ReminderDataService
import reminder.schedule.ReminderScheduleError
import org.slf4j.LoggerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReminderDataServiceImpl internal constructor(
    private val context: Context,
    private val config: ReminderDataServiceConfig,
    private val callback: ReminderCallback,
    private val alertHandler: ReminderAlertHandler,
) : ReminderDataService {

    companion object {
        private val log = LoggerFactory.getLogger(ReminderDataServiceImpl::class.java)
    }

    /**
     * A single database instance for the context, shared by every method here and by the purge
     * started in init.
     */
    private val database: ReminderDatabase = ReminderDatabase.getInstance(context)

    init {
        // Purge reminders whose date is already past
        CoroutineScope(Dispatchers.Default).launch {
            database.withTransaction {
                database.reminderDao.deleteExpired(System.currentTimeMillis())
            }
        }
    }

    override suspend fun createReminder(
        programDiffusionId: String,
        epgId: String,
        title: String,
        message: String,
        programStartDateMs: Long,
        programEndDateMs: Long
    ): Outcome<Int, ReminderScheduleError> {
        // The delay is read once, so the timing check, the alert time and the returned value all
        // use the same number even if the setting changes meanwhile.
        val reminderDelayBeforeProgramStartsInMinutes =
            getReminderDelayBeforeProgramStartsInMinutes()
        // The same bundle goes with the analytics event on both the failure and the success path.
        val bundle = Bundle().apply {
            putString("diffusion_id", programDiffusionId)
            putString("epg_id", epgId)
            putString("start_date", programStartDateMs.toString())
            putString("delay", reminderDelayBeforeProgramStartsInMinutes.toString())
        }

        val result = canCreateReminder(
            programDiffusionId = programDiffusionId,
            programStartDateMs = programStartDateMs,
            delayBeforeProgramStartsInMinutes = reminderDelayBeforeProgramStartsInMinutes
        )

        if (result is Outcome.Failure) {
            EventLogger.logError(
                callback.reportObserver,
                "create_reminder",
                result.error.message,
                bundle = bundle
            )
            return Outcome.Failure(result.error)
        }

        val uri = buildReminderUri(epgId = epgId)
        // With a program starting at 20:00:00 and a 5 minute delay, 5 * 60_000 = 300_000 ms is
        // subtracted, so the alert fires at 19:55:00.
        val reminderStartDateMs =
            programStartDateMs - reminderDelayBeforeProgramStartsInMinutes * 60_000L
        val alertData = AlertData(
            programDiffusionId,
            message,
            uri,
            "sound",
            programEndDateMs
        ).apply {
            type = 1
            notificationTitle = title
        }

        // The returned request code is stored with the row because deleteReminder, reset and
        // rescheduleAllUpcomingReminders need it to cancel this exact alert.
        val requestCode = AlertScheduler.scheduleAlert(
            context,
            reminderStartDateMs,
            alertData,
        )

        database.reminderDao.insert(
            ReminderEntity(
                diffusionId = programDiffusionId,
                epgId = epgId,
                title = title,
                message = message,
                dateMs = reminderStartDateMs,
                expirationDateMs = programEndDateMs,
                requestCode = requestCode,
                uri = uri,
            )
        )

        EventLogger.logEvent(callback.reportObserver, "create_reminder", bundle = bundle)
        // The caller receives the delay that was used, not the row id or the request code.
        return Outcome.Success(reminderDelayBeforeProgramStartsInMinutes)
    }

    override suspend fun hasReminder(
        programDiffusionId: String,
        programStartDateMs: Long,
    ): Outcome<Boolean, ReminderScheduleError> {
        val reminderDelayBeforeProgramStartsInMinutes =
            getReminderDelayBeforeProgramStartsInMinutes()

        val result = canCreateReminder(
            programDiffusionId = programDiffusionId,
            programStartDateMs = programStartDateMs,
            delayBeforeProgramStartsInMinutes = reminderDelayBeforeProgramStartsInMinutes
        )

        // Because the duplicate lookup is the last check in canCreateReminder, an existing
        // reminder is reported as true only when every earlier time and permission check passes;
        // otherwise that earlier error is returned.
        return when (result) {
            is Outcome.Failure -> when (result.error) {
                is ReminderScheduleError.AlreadyExists -> Outcome.Success(true)
                else -> Outcome.Failure(result.error)
            }

            is Outcome.Success -> Outcome.Success(false)
        }
    }

    override suspend fun deleteReminder(
        programDiffusionId: String,
    ): Boolean {
        // Returns false when no row matches; otherwise the alert is cancelled before its row is
        // deleted, then the deletion is logged.
        return database.reminderDao.getByDiffusionId(programDiffusionId)?.let {
            AlertScheduler.cancelAlert(context, it.requestCode, it.uri)
            database.reminderDao.deleteByDiffusionId(programDiffusionId)
            EventLogger.logEvent(
                callback.reportObserver,
                "delete_reminder",
                bundle = Bundle().apply {
                    putString("diffusion_id", programDiffusionId)
                }
            )
            true
        } ?: false
    }

    override suspend fun setReminderDelayBeforeProgramStartsInMinutes(
        delayBeforeProgramStartsInMinutes: Int
    ) {

        // The value is stored as text under a fixed key, and
        // getReminderDelayBeforeProgramStartsInMinutes parses it back.
        database.reminderSettingsDao.insert(
            ReminderSettingEntity(
                "reminder_delay_before_program_starts_in_mn",
                delayBeforeProgramStartsInMinutes.toString()
            )
        )
        EventLogger.logEvent(
            callback.reportObserver,
            "set_reminder_delay",
            value = delayBeforeProgramStartsInMinutes.toString()
        )
    }

    override suspend fun getReminderDelayBeforeProgramStartsInMinutes(): Int {
        // Falls back to 5 minutes when nothing is stored; a stored value that is not an integer
        // makes toInt throw.
        return database.reminderSettingsDao.getSettingValue("reminder_delay_before_program_starts_in_mn")
            ?.toInt() ?: 5
    }

    override suspend fun existUpcomingRemindersButMissingPermissions(): Boolean {
        val dateMs = System.currentTimeMillis()
        val futureTasks = database.reminderDao.getFutureReminders(dateMs)
        // With no future reminders the answer is false, and no permission is queried.
        return if (futureTasks.isEmpty()) {
            false
        } else {
            val hasMissingPermission =
                !hasAlarmPermission() || !areNotificationsEnabled() || !areNotificationsAllowed()
                        || isAppBackgroundRestrictedCompat()
            hasMissingPermission
        }
    }

    /**
     * Once the shown flag exists, the && stops evaluation, so the reminder query and permission
     * checks are skipped.
     */
    override suspend fun shouldShowPermissionReminder(): Boolean =
        database.reminderSettingsDao.getSettingValue("permission_reminder_shown") == null &&
            existUpcomingRemindersButMissingPermissions()

    override suspend fun markPermissionReminderShown() {
        database.reminderSettingsDao.insert(ReminderSettingEntity("permission_reminder_shown", "true"))
    }

    private suspend fun canCreateReminder(
        programDiffusionId: String,
        programStartDateMs: Long,
        delayBeforeProgramStartsInMinutes: Int
    ): Outcome<Unit, ReminderScheduleError> {

        // The order of these checks decides which single error is reported when several conditions
        // fail at once.
        if (programStartDateMs < System.currentTimeMillis()) {
            return Outcome.Failure(ReminderScheduleError.ProgramAlreadyStarted)
        }

        // The reminder must fire at least 10 seconds from now
        if (programStartDateMs - delayBeforeProgramStartsInMinutes * 60_000L
            < System.currentTimeMillis() + 10_000
        ) {
            // Example: a program starting in 5 min 5 s with a 5 minute delay would fire in 5 s,
            // under the 10 s margin, so TooLate is returned; one starting in 6 min fires in 1 min
            // and passes.
            return Outcome.Failure(
                ReminderScheduleError.TooLate(
                    delayBeforeProgramStartsInMinutes
                )
            )
        }

        if (!hasAlarmPermission()) {
            return Outcome.Failure(ReminderScheduleError.CannotScheduleExactAlarms)
        }

        if (!areNotificationsEnabled()) {
            return Outcome.Failure(ReminderScheduleError.MissingPostNotificationPermission)
        }

        if (!areNotificationsAllowed()) {
            return Outcome.Failure(ReminderScheduleError.ReminderNotificationChannelDisabled)
        }

        if (isAppBackgroundRestrictedCompat()) {
            return Outcome.Failure(ReminderScheduleError.BackgroundRestricted)
        }

        // Only one reminder per diffusion id is allowed.
        if (database.reminderDao.getByDiffusionId(programDiffusionId) != null) {
            return Outcome.Failure(ReminderScheduleError.AlreadyExists)
        }
        return Outcome.Success(Unit)
    }

    override suspend fun reset() {
        // NonCancellable lets the clean-up finish even if the caller is cancelled, and the
        // transaction clears settings and reminder rows together.
        withContext(NonCancellable) {
            database.withTransaction {
                database.reminderSettingsDao.deleteAllSettings()
                database.reminderDao.getAll().forEach {
                    // Alerts are cancelled from the rows before deleteAll, since the rows hold the
                    // only request codes and uris needed to cancel them.
                    AlertScheduler.cancelAlert(context, it.requestCode, it.uri)
                }
                database.reminderDao.deleteAll()
            }
        }
    }

    override fun areNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    @RequiresApi(Build.VERSION_CODES.P)
    override fun isAppBackgroundRestricted(): Boolean {
        return (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isBackgroundRestricted
    }

    private fun isAppBackgroundRestrictedCompat(): Boolean {
        // Below API 28 the app is always treated as not background restricted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isAppBackgroundRestricted()
        } else {
            false
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    override fun canScheduleExactAlarms(): Boolean {
        return (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()
    }

    private fun hasAlarmPermission(): Boolean {
        // Before API 31 exact alarms need no permission, so this is true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || canScheduleExactAlarms()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun isChannelEnabled(): Boolean {
        val notificationManager: NotificationManagerCompat =
            NotificationManagerCompat.from(context)
        // Returning early here keeps the reminder channel from being created while notifications
        // are off for the app.
        if (!notificationManager.areNotificationsEnabled()) {
            return false
        }
        // Looks up the reminder channel and creates it on first use when it does not exist yet.
        val channelAlert: NotificationChannel? =
            notificationManager.getNotificationChannel("channel_reminder")
                ?: createReminderChannel()
        // A channel that could neither be found nor created does not count as disabled
        return channelAlert?.importance != NotificationManager.IMPORTANCE_NONE
    }

    private fun areNotificationsAllowed(): Boolean {
        // Below API 26 there are no notification channels, so only the app-wide switch counted in
        // areNotificationsEnabled applies.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || isChannelEnabled()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createReminderChannel(): NotificationChannel? {
        val newChannel =
            alertHandler.createNotificationChannel("channel_reminder")
        // Returns null when the handler builds no channel; otherwise the channel is registered
        // with the system and returned.
        return newChannel?.let {
            val notificationManager: NotificationManagerCompat =
                NotificationManagerCompat.from(context)
            notificationManager.createNotificationChannel(it)
            newChannel
        }
    }

    override suspend fun rescheduleAllUpcomingReminders() {
        // Unlike canCreateReminder, background restriction is not checked here, so restricted apps
        // still reschedule.
        if (!hasAlarmPermission() || !areNotificationsEnabled() || !areNotificationsAllowed()) {
            EventLogger.logError(
                callback.reportObserver,
                "reschedule_reminders"
            )
            return
        }
        val dateMs = System.currentTimeMillis()
        val upcomingReminders = database.reminderDao.getFutureReminders(dateMs)
        // Each upcoming alert is cancelled and scheduled again at its stored time, and the row
        // object takes the new request code.
        upcomingReminders.forEach {
            AlertScheduler.cancelAlert(context, it.requestCode, it.uri)
            it.requestCode = AlertScheduler.scheduleAlert(
                context,
                it.dateMs,
                it.toAlertData(),
            )
        }
        // All rows are written back in one transaction after scheduling, so the stored request
        // codes match the alerts now scheduled.
        database.withTransaction {
            upcomingReminders.forEach {
                database.reminderDao.insert(it)
            }
        }
        EventLogger.logEvent(callback.reportObserver, "reschedule_reminders")
    }

    private fun buildReminderUri(epgId: String): String {
        // Builds a uri from the configured scheme and authority; epgId "abc" gives path
        // /reminder/abc.
        return Uri.Builder().scheme(config.scheme).authority(config.authority)
            .path("/reminder/${epgId}").build().toString()
    }
}
