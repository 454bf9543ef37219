package app.broadcast.rail

import app.deeplink2.Gen8BroadcastOnItem
import record.Gen8RecordProgramStatus
import reminder.schedule.ReminderScheduleError

/**
 * Events from the detail rail. onContentLoaded passes the loaded item together with its record
 * status, which may be null.
 */
interface DetailCallbacks {
    /**
     * Return content item if loaded and record button status
     */
    fun onContentLoaded(onItem: Gen8BroadcastOnItem, recordState: Gen8RecordProgramStatus)
    fun onContentSelected(contentItem: Gen8BroadcastOnItem)
    fun onContentUpdated(onItem: Gen8BroadcastOnItem)
    /**
     * Return any error occurs during process
     * @param error the exception occured
     */
    fun onError(error: ReminderScheduleError)
}
