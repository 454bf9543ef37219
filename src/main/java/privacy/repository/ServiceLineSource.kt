/*
 * Supplies an OkHttpClient, with or without cache, and a ReportObserver.
 */
package privacy.repository

import config.api.ReportObserver
import okhttp3.OkHttpClient

interface ServiceLineSource {
    fun getHttpClient(withCache: Boolean): OkHttpClient

    val reportObserver : ReportObserver
}
