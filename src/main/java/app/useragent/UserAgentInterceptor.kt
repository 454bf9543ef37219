/*
 * An OkHttp interceptor that sets the User-Agent header of each request to the configured string
 * reduced to ASCII.
 */
package app.useragent

import java.io.IOException
import java.text.Normalizer
import java.util.regex.Pattern
import okhttp3.Interceptor
import okhttp3.Response
import org.slf4j.LoggerFactory

class UserAgentInterceptor(
    private val wsUserAgent: String,
) : Interceptor {

    companion object{
        private val logger = LoggerFactory.getLogger(UserAgentInterceptor::class.java)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Decompose accented characters, then drop everything that is not ASCII
        val userAgentNormalized = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)
        val pattern =
            Pattern.compile("[^\\p{ASCII}]+")
        // For example, "é" decomposes into "e" plus a combining accent, and the pattern removes
        // the accent.
        val result = pattern.matcher(userAgentNormalized).replaceAll("")
        // header() replaces any existing User-Agent value rather than adding a second one.
        val request = chain.request().newBuilder().header("User-Agent", result)
        return chain.proceed(request.build())

    }

}
