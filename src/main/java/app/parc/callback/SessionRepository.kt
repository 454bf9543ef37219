package app.parc.callback

import config.api.ReportObserver
import okhttp3.OkHttpClient

/**
 * The HTTP client lookup is blocking, while the validity check and token fetch suspend.
 */
interface SessionRepository
{
	val reportObserver: ReportObserver
	fun getHttpClient(withCache: Boolean): OkHttpClient
	suspend fun isSessionValid(): Boolean
	suspend fun getSessionToken(): String
}
