package app.injector

import app.reminder.ReminderCallback
import app.services.core.EventReporterProvider
import config.api.ReportObserver

/**
 * This only supplies the event reporter as the reminder cache.
 */
class SimpleSessionCallback() : ReminderCallback {
    override fun getCache(): ReportObserver = EventReporterProvider.getInstance()
}
