/*
 * OkHttp interceptor that strips accents and other non-ASCII characters from a configured
 * User-Agent and sets it on every outgoing request.
 */
package useragent

import okhttp3.Response
import okhttp3.Interceptor
import java.io.IOException
import java.text.Normalizer
import org.slf4j.LoggerFactory

/**
 * Sends the User-Agent header with its non US-ASCII characters removed.
 */
class UserAgentInterceptor(private val wsUserAgent: String) : Interceptor {
    companion object {
        private val logger = LoggerFactory.getLogger(UserAgentInterceptor::class.java)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // NFD splits accented letters into a base letter plus combining marks, so "é" becomes "e"
        // followed by U+0301.
        val userAgentNormalized = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)
        // Removing the non-ASCII marks then leaves "e"; characters with no ASCII base are dropped
        // entirely.
        val asciiUserAgent: String = "[^\\p{ASCII}]+".toRegex().replace(userAgentNormalized, "")

        // header() replaces any User-Agent already on the request.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", asciiUserAgent).build())
    }
}
