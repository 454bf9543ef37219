package app.network

import okhttp3.Response
import okhttp3.Interceptor
import java.io.IOException
import java.text.Normalizer
import kotlin.text.Regex

/**
 * The user agent is sanitised again on every request, not once at construction.
 */
class UserAgentInterceptor(private val wsUserAgent: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // Decompose accented characters (NFD), then drop everything outside ASCII
        // so that the header value is plain ASCII
        val userAgentNormalized = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)
        // Accents become plain letters ("é" to "e"), while characters without an ASCII base are
        // dropped entirely.
        val sanitizedUserAgent = Regex("[^\\p{ASCII}]+").replace(userAgentNormalized, "")

        // Finally, build the new request into the chain
        return chain.proceed(chain.request().newBuilder().header("User-Agent", sanitizedUserAgent).build())
    }

    companion object {

        private val logger = org.slf4j.LoggerFactory.getLogger(UserAgentInterceptor::class.java)
    }
}
