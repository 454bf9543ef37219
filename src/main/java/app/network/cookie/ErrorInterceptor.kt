/*
 * Forwards each request unchanged. When the status is exactly 404, it reports the code and request
 * URL to the error reporter, if one was given. The response is returned untouched either way.
 */
package app.network.cookie

import analytics.reporting.PlayerErrorReporter
import okhttp3.Interceptor
import okhttp3.Response
import org.slf4j.LoggerFactory

internal class ErrorInterceptor(
    private val mediaPlayerErrorDispatcher: PlayerErrorReporter?
) : Interceptor {

    companion object {
        private val logger = LoggerFactory.getLogger(ErrorInterceptor::class.java)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // Any other error status passes without a report.
        if (response.code == 404) {
            mediaPlayerErrorDispatcher?.reportStreamNotFound(response.code, request.url)
        }
        return response
    }
}
