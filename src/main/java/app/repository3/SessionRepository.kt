package app.repository3

import config.api.ReportObserver
import okhttp3.OkHttpClient

interface SessionRepository {

    fun getReportObserver(): ReportObserver

    fun getHttpClient(withCache: Boolean): OkHttpClient

    suspend fun isSessionValid(): Boolean

    suspend fun getSessionToken(): String

    suspend fun refreshSession()

    /**
     * Non-suspending, unlike isSessionValid, so it can be called outside a coroutine.
     */
    fun isLoggedIn(): Boolean

    suspend fun getProfileId(): String

    suspend fun getAccountId(): String

    /** The session token, null or blank when there is none. */
    suspend fun getToken(): String?

    /** Signs the user out, e.g. when a live web service answers TOKEN_EXPIRED. */
    suspend fun logout()

    /** The account's ASC id that live sessions are opened for, null or blank when unknown. */
    suspend fun getDeviceId(): String?

    /**
     * Whether live sessions on session-controlled channels are opened and checked for the user:
     * the session's user state, as [isLoggedIn] reads it.
     */
    fun isAnonymous(): Boolean
}
