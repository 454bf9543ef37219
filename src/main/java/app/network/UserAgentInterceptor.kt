package app.network

import dn.d0_2
import dn.w_2
import java.io.IOException
import java.text.Normalizer
import sm.j_2

/**
 * The user agent is sanitised again on every request, not once at construction.
 */
class UserAgentInterceptor(private val wsUserAgent: String) : w_2 {

    @Throws(IOException::class)
    override fun a(chain: w_2.a_2): d0_2 {

        // Decompose accented characters (NFD), then drop everything outside ASCII
        // so that the header value is plain ASCII
        val userAgentNormalized = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)
        // Accents become plain letters ("é" to "e"), while characters without an ASCII base are
        // dropped entirely.
        val sanitizedUserAgent = j_2("[^\\p{ASCII}]+").f(userAgentNormalized, "")

        // Finally, build the new request into the chain
        return chain.a(chain.request().i().f("User-Agent", sanitizedUserAgent).b())
    }

    companion object {

        private val logger = vn.b_2.i(UserAgentInterceptor::class.java)
    }
}
