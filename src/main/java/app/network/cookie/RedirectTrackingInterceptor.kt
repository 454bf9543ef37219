/*
 * Tracks the URLs an OkHttp client requests and reports each one to an optional playback listener,
 * flagging when a new chain starts. On a 302 with a parseable Location, it stores the original URL
 * plus the target's scheme, host, path and query. It then reports the target as a new chain,
 * closes the first response and follows the redirect itself. Later requests for the same original
 * URL are sent straight to the cached target without any report. reset clears this state along
 * with the last host.
 */
package app.network.cookie

import media.player.PlaybackListener
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import org.slf4j.LoggerFactory

/**
 * This interceptor keeps account of http requests and their redirection.
 *
 * Will trigger a callback with the urls requested by the client.
 */
internal class RedirectTrackingInterceptor(
    private val mMediaTracker: PlaybackListener?
) : Interceptor {

    companion object {
        private val logger =
            LoggerFactory.getLogger(RedirectTrackingInterceptor::class.java)
    }

    /**
     * redirectUrl is the URL that was redirected; the fields below describe where it was sent.
     */
    private var redirectUrl: HttpUrl? = null
    private var redirectHost: String? = null
    private var redirectPathSegment: String? = null
    private var redirectScheme: String? = null
    private var redirectQuery: String? = null
    private var lastHost: String? = null

    private fun reportRequest(newUrl: HttpUrl, startNewChain: Boolean) {
        mMediaTracker?.onUrlRequested(newUrl.toString(), newUrl.host, startNewChain)
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest = chain.request()

        // All of the cached scheme, host and query must be set. A target without a query leaves
        // redirectQuery null, so such a redirect is requested normally again each time.
        if (originalRequest.url == redirectUrl
            && redirectHost != null
            && redirectScheme != null
            && redirectQuery != null
        ) {
            // This is a redirection happening after response redirect with code 302
            // We use cached redirection values to determine host
            val newRequest = originalRequest.newBuilder().url(
                HttpUrl.Builder()
                    .scheme(redirectScheme!!)
                    .host(redirectHost!!)
                    .encodedPath(redirectPathSegment!!)
                    .encodedQuery(redirectQuery!!)
                    .build()
            ).build()
            return chain.proceed(newRequest)
        }

        val response = chain.proceed(originalRequest)


        // Only 302 is handled here. Other codes, including other redirects, go to the else branch
        // and are reported as ordinary requests.
        if (response.code == 302) {
            val location = response.header("Location")
            if (location != null) {
                val newUrl = location.toHttpUrlOrNull()
                if (newUrl != null) {
                    redirectUrl = originalRequest.url
                    redirectHost = newUrl.host
                    redirectScheme = newUrl.scheme
                    // The whole encoded path is kept, so "/live/index.m3u8" keeps its segments.
                    redirectPathSegment = newUrl.encodedPath
                    redirectQuery = newUrl.encodedQuery

                    reportRequest(newUrl, true)

                    // The 302 response is not returned, so it is closed before the second proceed.
                    response.close()

                    val newRequest = originalRequest.newBuilder().url(newUrl).build()
                    return chain.proceed(newRequest)
                }
            }

        } else {
            // create new chain if host change
            reportRequest(originalRequest.url, lastHost != null && lastHost != originalRequest.url.host)
        }
        // A 302 without a usable Location reaches this point unreported but still updates
        // lastHost. Example: requests to a.com then b.com report b.com with startNewChain true.
        lastHost = originalRequest.url.host

        return response
    }

    /**
     * Call between playbacks: the first request afterwards never starts a new chain, and no cached
     * redirect is reused.
     */
    fun reset() {
        lastHost = null
        redirectUrl = null
        redirectHost = null
        redirectPathSegment = null
        redirectScheme = null
        redirectQuery = null
    }
}
