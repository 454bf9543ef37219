package dataservice

import config.api.ReportObserver

/**
 * What the reminder service needs from the application.
 */
interface ReminderCallback {
    val reportObserver: ReportObserver
}
