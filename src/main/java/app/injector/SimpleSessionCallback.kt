/*
 * Satisfies ReminderCallback with a stateless object whose report observer is the shared
 * EventReporterProvider instance.
 */
package app.injector

import dataservice.ReminderCallback
import app.services.core.EventReporterProvider
import config.api.ReportObserver

class SimpleSessionCallback() : ReminderCallback {
    override val reportObserver: ReportObserver get() = EventReporterProvider.getInstance()
}
