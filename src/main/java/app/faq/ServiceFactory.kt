package app.faq

import config.api.ReportObserver

import okhttp3.OkHttpClient

/**
 * getReportObserver() may return null; getHttpClient takes withCache on each call.
 */
interface ServiceFactory {
    fun getReportObserver(): ReportObserver?
    fun getHttpClient(withCache: Boolean): OkHttpClient
}
