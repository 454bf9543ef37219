package net.brarizo

import okhttp3.Response
import okhttp3.Interceptor
import java.io.IOException
import java.text.Normalizer
import org.slf4j.LoggerFactory

/**
 * Sets the "User-Agent" header of each request.
 *
 * @param wsUserAgent value that should be passed to the request header "User-Agent"
 */
internal class UserAgentInterceptor(private val wsUserAgent: String) : Interceptor {
    companion object {
        private val logger = LoggerFactory.getLogger(UserAgentInterceptor::class.java)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Decompose accented characters, then drop everything outside ASCII
        val userAgentNormalized = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)
        // Example: "Télé" decomposes to T, e, accent, l, e, accent; stripping the accents leaves
        // "Tele". Characters with no ASCII base vanish entirely.
        val userAgentValue = userAgentNormalized.replace("[^\\p{ASCII}]+".toRegex(), "")
        val newRequest = chain.request().newBuilder()
            .header("User-Agent", userAgentValue)
            .build()
        return chain.proceed(newRequest)
    }
}
