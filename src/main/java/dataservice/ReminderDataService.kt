package dataservice

import app.model.Outcome
import reminder.schedule.ReminderScheduleError

/**
 * Reminders of programmes: an alert is scheduled before the programme starts.
 */
interface ReminderDataService {

    suspend fun createReminder(
        programDiffusionId: String,
        epgId: String,
        title: String,
        message: String,
        programStartDateMs: Long,
        programEndDateMs: Long
    ): Outcome<Int, ReminderScheduleError>

    suspend fun hasReminder(
        programDiffusionId: String,
        programStartDateMs: Long,
    ): Outcome<Boolean, ReminderScheduleError>

    suspend fun deleteReminder(programDiffusionId: String): Boolean

    suspend fun setReminderDelayBeforeProgramStartsInMinutes(delayBeforeProgramStartsInMinutes: Int)

    suspend fun getReminderDelayBeforeProgramStartsInMinutes(): Int

    /**
     * True when reminders are still to come while a permission they need is missing.
     */
    suspend fun existUpcomingRemindersButMissingPermissions(): Boolean

    /**
     * True when reminders are to come while a permission is missing, and the user has not yet been
     * told so since the reminders were last reset.
     */
    suspend fun shouldShowPermissionReminder(): Boolean

    /** Records that the user has been told about the missing permissions. */
    suspend fun markPermissionReminderShown()

    suspend fun reset()

    fun areNotificationsEnabled(): Boolean

    fun isAppBackgroundRestricted(): Boolean

    fun canScheduleExactAlarms(): Boolean

    fun isChannelEnabled(): Boolean

    suspend fun rescheduleAllUpcomingReminders()
}
