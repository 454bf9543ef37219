package useragent

import dn.d_2
import dn.w_2
import java.io.IOException
import java.text.Normalizer
import vn.b_2

/**
 * Sends the User-Agent header with its non US-ASCII characters removed.
 */
class UserAgentInterceptor(private val wsUserAgent: String) : w_2 {
    companion object {
        private val logger = b_2.i(UserAgentInterceptor::class.java)
    }

    @Throws(IOException::class)
    override fun a(chain: w_2.a_2): d_2 {
        // NFD splits accented letters into a base letter plus combining marks, so the ASCII filter
        // keeps the base letter: "é" becomes "e".
        val userAgentNormalized = Normalizer.normalize(wsUserAgent, Normalizer.Form.NFD)
        val asciiUserAgent: String = "[^\\p{ASCII}]+".toRegex().replace(userAgentNormalized, "")

        return chain.a(chain.request().i().f("User-Agent", asciiUserAgent).b())
    }
}
