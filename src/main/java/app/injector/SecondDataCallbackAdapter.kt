package app.injector

import app.radio.data.RadioSourceProvider
import app.services.core.EventReporterProvider
import config.api.ReportObserver
import okhttp3.OkHttpClient

class SecondDataCallbackAdapter(
    private val injector: AbstractGen8Injector,
) : RadioSourceProvider {

    override fun getRadioSource(): ReportObserver =
        EventReporterProvider.getInstance()

    /**
     * Despite its name, this only builds the HTTP client, passing withCache through unchanged.
     */
    override fun loadRadios(withCache: Boolean): OkHttpClient =
        injector.createApi(withCache)
}
