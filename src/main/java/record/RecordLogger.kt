package record

import config.api.ReportObserver
import okhttp3.OkHttpClient
import recorddto.ChannelRightsDto

/**
 * What a record data service asks of the application: the HTTP client and session token of its
 * web-service calls, the reporting of their results, the channel rights of a program and the
 * logging of errors.
 */
interface RecordLogger {

    /**
     * Receives the reports of the web-service calls.
     */
    val logger: ReportObserver

    /**
     * The application's HTTP client, with or without its cache.
     */
    fun getOkHttpClient(withCache: Boolean): OkHttpClient

    /**
     * Whether a user is signed in, even when no session token is at hand.
     */
    suspend fun isUserAuthenticated(): Boolean

    /**
     * The token of the signed-in user's session, null or empty when there is none.
     */
    suspend fun getSessionToken(): String?

    /**
     * Ends the session whose token the web services refused.
     */
    suspend fun logout()

    /**
     * Renews the session token that the web services refused as expired, for the later calls.
     */
    suspend fun refreshToken()

    /**
     * The rights on the channel of the given EPG id, null when the channel is unknown.
     */
    suspend fun getChannelRights(channelEpgId: String): ChannelRightsDto?

    fun logError(exception: Exception)
}
