/*
 * Adapts the injector to the parc SessionRepository, supplying logging, HTTP clients and session
 * data. Validity checks getToken for non-blank content, while getSessionToken reads the active
 * account token and returns an empty string when there is none.
 */
package app.injector

import app.parc.callback.SessionRepository
import app.services.core.EventReporterProvider
import config.api.ReportObserver
import okhttp3.OkHttpClient

class TviDataServiceCallback(
    private val injector: AbstractGen8Injector,
) : SessionRepository {
    override val reportObserver: ReportObserver get() = EventReporterProvider.getInstance()
    override fun getHttpClient(withCache: Boolean): OkHttpClient = injector.createClient(withCache)
    override suspend fun isSessionValid(): Boolean = !injector.authenticationDataService.getToken().isNullOrBlank()

    override suspend fun getSessionToken(): String = injector.authenticationDataService.fetchActiveAccountToken() ?: ""
}
