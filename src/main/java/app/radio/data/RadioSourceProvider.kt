package app.radio.data

import androidx.annotation.AnyThread
import config.api.ReportObserver
import okhttp3.OkHttpClient as z_2

interface RadioSourceProvider {

    /**
     * May return null; loadRadios can be called from any thread.
     */
    fun getRadioSource() : ReportObserver?

    @AnyThread
    fun loadRadios(withCache: Boolean): z_2
}
