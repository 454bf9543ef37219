/*
 * Implements ServiceFactory by handing out the shared EventReporterProvider instance as report
 * observer and an HTTP client built by the injector, with withCache passed straight through.
 */
package app.injector

import app.faq.ServiceFactory
import app.services.core.EventReporterProvider
import config.api.ReportObserver
import okhttp3.OkHttpClient

class FirstDataCallbackAdapter(
    private val injector: AbstractGen8Injector,
) : ServiceFactory {

    override fun getReportObserver(): ReportObserver =
        EventReporterProvider.getInstance()

    override fun getHttpClient(withCache: Boolean): OkHttpClient =
        injector.createClient(withCache)
}
