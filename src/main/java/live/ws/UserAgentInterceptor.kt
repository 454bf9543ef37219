/*
 * Sets a User-Agent header on every OkHttp request that passes through it, built from the
 * configured string with accents split off and all non-ASCII characters dropped.
 */
package live.ws

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.text.Normalizer
import org.slf4j.LoggerFactory

class UserAgentInterceptor(private val wsUserAgent: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // NFD splits an accented letter into its base letter plus a combining mark, so the base
        // letter survives the ASCII filter below; for example "é" becomes "e".
        val userAgentNormalized = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)
        val regex = "[^\\p{ASCII}]+".toRegex() //Non ASCII caracter regexp
        val originalUserAgent: String = regex.replace(userAgentNormalized, "")
        val originalRequest = chain.request()
        // header() replaces any User-Agent already on the request instead of adding a second one.
        val requestWithUserAgent = originalRequest.newBuilder()
            .header("User-Agent", originalUserAgent)
            .build()
        val response = chain.proceed(requestWithUserAgent)

        return response
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(UserAgentInterceptor::class.java)
    }
}
