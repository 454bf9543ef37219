/*
 * Supplies shared session collaborators: an identity repository, an HTTP client built with or
 * without a cache, and a report observer. It also handles login-related lookups: the line count
 * for a login and optional account type, setting the current login, and a suspending operator-code
 * read.
 */
package app.account.auth

import androidx.annotation.AnyThread
import config.api.IdentityRepository
import config.api.ReportObserver
import okhttp3.OkHttpClient

interface SessionStore {
    fun getIdentityRepository(): IdentityRepository

    @AnyThread
    fun getClient(withCache: Boolean): OkHttpClient

    fun getReportObserver(): ReportObserver

    fun getLineCount(login: String, accountType: String?): Int



    fun setLogin(login: String?)

    suspend fun getOperatorCode(): String?
}
