package app.faq

import config.api.ReportObserver

import okhttp3.OkHttpClient

/**
 * getCache() may return null; createApi takes withCache on each call.
 */
interface ServiceFactory {
    fun getCache(): ReportObserver?
    fun createApi(withCache: Boolean): OkHttpClient
}
