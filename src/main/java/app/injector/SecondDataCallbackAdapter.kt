/*
 * Implements RadioSourceProvider by returning the shared EventReporterProvider instance as report
 * observer and delegating HTTP client creation to the injector.
 */
package app.injector

import app.radio.data.RadioSourceProvider
import app.services.core.EventReporterProvider
import config.api.ReportObserver
import okhttp3.OkHttpClient

class SecondDataCallbackAdapter(
    private val injector: AbstractGen8Injector,
) : RadioSourceProvider {

    override fun getReportObserver(): ReportObserver =
        EventReporterProvider.getInstance()

    /**
     * This only builds the HTTP client, passing withCache through unchanged.
     */
    override fun getHttpClient(withCache: Boolean): OkHttpClient =
        injector.createClient(withCache)
}
