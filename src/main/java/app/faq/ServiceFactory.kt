package app.faq

import config.api.ReportObserver

import okhttp3.OkHttpClient as z_2

/**
 * getCache() may return null; createApi takes withCache on each call.
 */
interface ServiceFactory {
    fun getCache(): ReportObserver?
    fun createApi(withCache: Boolean): z_2
}
