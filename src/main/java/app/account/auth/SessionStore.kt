package app.account.auth

import androidx.annotation.AnyThread
import config.api.IdentityRepository
import config.api.ReportObserver
import okhttp3.OkHttpClient

interface SessionStore {
    fun getProfile(): IdentityRepository

    /**
     * May be called from any thread; withCache is chosen per call.
     */
    @AnyThread
    fun observeAccountData(withCache: Boolean): OkHttpClient

    fun getAuthToken(): ReportObserver

    fun getLineCount(login: String, accountType: String?): Int



    fun setLogin(login: String?)

    suspend fun getStoredLogin(): String?
}
