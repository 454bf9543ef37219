package app.radio.data

import androidx.annotation.AnyThread
import config.api.ReportObserver
import okhttp3.OkHttpClient

interface RadioSourceProvider {

    /**
     * May return null; getHttpClient can be called from any thread.
     */
    fun getReportObserver() : ReportObserver?

    @AnyThread
    fun getHttpClient(withCache: Boolean): OkHttpClient
}
