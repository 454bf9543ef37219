package net.brarizo

import dn.d0_2
import dn.w_2
import java.io.IOException
import java.text.Normalizer
import vn.b_2

/**
 * Sets the "User-Agent" header of each request.
 *
 * @param wsUserAgent value that should be passed to the request header "User-Agent"
 */
internal class UserAgentInterceptor(private val wsUserAgent: String) : w_2 {
    companion object {
        private val logger = b_2.i(UserAgentInterceptor::class.java)
    }

    @Throws(IOException::class)
    override fun a(chain: w_2.a_2): d0_2 {
        // Decompose accented characters, then drop everything outside ASCII
        val userAgentNormalized = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)
        // Example: "Télé" decomposes to T, e, accent, l, e, accent; stripping the accents leaves
        // "Tele". Characters with no ASCII base vanish entirely.
        val userAgentValue = userAgentNormalized.replace("[^\\p{ASCII}]+".toRegex(), "")
        val newRequest = chain.request().i()
            .f("User-Agent", userAgentValue)
            .b()
        return chain.a(newRequest)
    }
}
