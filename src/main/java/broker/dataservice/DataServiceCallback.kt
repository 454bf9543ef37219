package broker.dataservice

import android.app.Application
import android.os.Bundle
import androidx.annotation.AnyThread
import app.playback2.AudienceReportType
import okhttp3.OkHttpClient

/**
 * KafkaBroker Data Service Callback
 */
interface DataServiceCallback {

    /**
     * Optional numeric value provided by the host application, null by default
     */
    val numericValue: Long?
        get() = null

    /**
     * Create the HTTP client to be used on every networking calls done by broker module
     */
    @AnyThread
    fun createHttpClient(enableCache: Boolean): OkHttpClient


    /**
     * Called when an exception occurrs or a http error is returned
     *
     * @param serviceName The name of the service who issued the error
     * @param exception A exception linked to this error
     * @param httpResponseCode the http response code if it's from an http call error
     */
    suspend fun handleError(serviceName: AudienceReportType, exception: Exception, httpResponseCode: Int? = null)

    /**
     * Return an [Application]
     */
    suspend fun getApplication(): Application

    /**
     * Returns the session id
     */
    val sessionId: String?
        get() = null

    /**
     * Current connection used for network access
     *
     */
    suspend fun getConnectionType(): ConnectionType? = null

    /**
     * Returns the user id
     */
    suspend fun getUserId(): String

    /**
     * Subscriber Identifier (It's encoded at caller side, thus Broker is not supposed to loose subscriber anonymity)
     */
    suspend fun getSubscriberId(): String

    /**
     * Application version information
     *
     */
    val appVersion: String?
        get() = null

    /**
     * Access network type async
     */
    suspend fun getAccessNetworkTypeAsync(): AccessNetworkType? = null

    /**
     * Terminal identifier
     */
    val terminalId: String?
        get() = null

    /**
     * Callback used to collect additional data.
     */
    suspend fun getExtras(): Bundle? = null

    /**
     * Flush the content to the Continue Watching data store
     */
    fun flush()

    /**
     * Get user's audience groups if available
     */
    suspend fun getAudienceGroups(): List<String>?
}
