package device2

import androidx.annotation.AnyThread
import config.api.ReportObserver
import okhttp3.OkHttpClient

interface SessionRepository {

    /** Callback to get the session information. */
    suspend fun isLoggedIn(): Boolean

    /** Callback to get the access token. */
    suspend fun getAccessToken(): String

    /**
     * May be called from any thread, so implementations must not require the main thread.
     */
    @AnyThread
    fun getOkHttpClient(shouldCheckAuthentication: Boolean): OkHttpClient

    fun getReportObserver(): ReportObserver
}
