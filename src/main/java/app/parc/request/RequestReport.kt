/*
 * Collects per-request details: captureResponse copies host, full URL and status code from the raw
 * HTTP response, and getElapsedTime gives milliseconds since construction.
 */
package app.parc.request

import android.os.Bundle
import retrofit2.Response

public class RequestReport(public val serviceName: String,
                           public val kvStore: Bundle? = null,
                           public val anonymousKvStore: Bundle? = null,
                           public val verboseKvStore: Bundle? = null) {
    private var host: String? = null
    private var url: String? = null
    /**
     * Stays null until captureResponse runs; describeError reads it to prefix fatal errors.
     */
    public var responseCode: Int? = null
        private set
    private val startTime: Long

    public fun <T> captureResponse(response: Response<T>) {
        response.raw().run {
            host = request.url.host
            url = request.url.toString()
            responseCode = code
        }
    }


    init {
        startTime = System.currentTimeMillis()
    }

    public fun getElapsedTime(): Long {
        return System.currentTimeMillis() - startTime
    }

    override fun toString(): String {
        return ""
    }
}
