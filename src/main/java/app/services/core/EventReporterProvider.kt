/*
 * Holds one EventReporter for the whole application, reachable from Java through several static
 * getters that all return the same instance. The reporter forwards events and request reports to
 * the services' event repository only while enabled. Until setEnabled(true) it drops them. Each
 * forwarded event is also passed to NpsReporter.keep, which acts only on survey types.
 */
package app.services.core

import androidx.annotation.AnyThread
import app.event.ServicesRepository
import app.model.ApiResult
import app.model.Outcome
import app.parc.request.RequestReport
import com.dalrera.android.services.common.api.data.Event
import config.api.ReportObserver

/**
 * Gives the application-wide event reporter. The reporter hands events and request reports to the
 * event repository of the services once the application has enabled it, when all its modules are
 * built; before that they are dropped.
 */
object EventReporterProvider {

    @JvmField
    val reporter = EventReporter()

    @JvmStatic
    fun getInstance(): EventReporter = reporter

    @JvmStatic
    fun get(): EventReporter = reporter

    @JvmStatic
    fun getReporter(): EventReporter = reporter

    @JvmStatic
    fun getEventReporter(): EventReporter = reporter

    @JvmStatic
    fun observer(): EventReporter = reporter

    @JvmStatic
    fun eventRepository(): EventReporter = reporter

    class EventReporter internal constructor() : ReportObserver {

        /**
         * Volatile so that a flip made on one thread is seen by reporting threads, since every
         * method may run on any thread.
         */
        @Volatile
        private var enabled = false

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        /**
         * Looked up again on each call and never cached, so a reporter that is disabled again
         * stops forwarding at once.
         */
        private val repository: ReportObserver?
            get() = if (enabled) ServicesRepository.requireInstance().eventRepository else null

        @AnyThread
        override fun onEvent(event: Event) {
            // keep runs only after the repository has taken the event, so nothing is kept while
            // the reporter is disabled.
            repository?.let { it.onEvent(event); NpsReporter.instance().keep(event) }
        }

        /**
         * Same as onEvent.
         */
        @AnyThread
        fun report(event: Event) = onEvent(event)

        @AnyThread
        fun reportEvent(event: Event) = onEvent(event)

        @AnyThread
        override fun <T> onReport(report: RequestReport, apiResult: ApiResult<T>?) {
            repository?.onReport(report, apiResult)
        }

        @AnyThread
        override fun <E> onReportResult(report: RequestReport, dataResult: Outcome<Any, ApiResult<E>>) {
            repository?.onReportResult(report, dataResult)
        }
    }
}
