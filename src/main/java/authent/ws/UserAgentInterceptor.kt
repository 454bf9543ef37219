/*
 * Sets the User-Agent header on each outgoing request, using the configured value reduced to
 * ASCII.
 */
package authent.ws

import java.text.Normalizer
import okhttp3.Interceptor
import okhttp3.Response
import org.slf4j.LoggerFactory

class UserAgentInterceptor(private val wsUserAgent: String) : Interceptor {
    companion object {
        private val logger = LoggerFactory.getLogger(UserAgentInterceptor::class.java)
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        // Decompose accented characters, then strip everything that is not ASCII.

        val userAgentNormalized = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)
        // For example "é" decomposes into "e" plus a combining accent, and only the accent is
        // removed, leaving "e".
        val asciiUserAgent = userAgentNormalized.replace(Regex("[^\\p{ASCII}]+"),"")

        return chain.proceed(chain.request().newBuilder().header("User-Agent", asciiUserAgent).build())
    }
}
