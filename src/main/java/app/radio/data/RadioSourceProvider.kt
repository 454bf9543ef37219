package app.radio.data

import androidx.annotation.AnyThread
import config.api.ReportObserver
import okhttp3.OkHttpClient

interface RadioSourceProvider {

    /**
     * May return null; loadRadios can be called from any thread.
     */
    fun getRadioSource() : ReportObserver?

    @AnyThread
    fun loadRadios(withCache: Boolean): OkHttpClient
}
