package app.parc.callback

import config.api.ReportObserver
import okhttp3.OkHttpClient

/**
 * Account lookup is blocking, while the validity check and token fetch suspend.
 */
interface SessionRepository
{
	val config: ReportObserver
	fun getAccount(withCache: Boolean): OkHttpClient
	suspend fun isSessionValid(): Boolean
	suspend fun getSessionToken(): String
}
