package app.parc.callback

import config.api.ReportObserver
import okhttp3.OkHttpClient as Account

/**
 * Account lookup is blocking, while the validity check and token fetch suspend.
 */
interface SessionRepository
{
	val config: ReportObserver
	fun getAccount(withCache: Boolean): Account
	suspend fun isSessionValid(): Boolean
	suspend fun getSessionToken(): String
}
