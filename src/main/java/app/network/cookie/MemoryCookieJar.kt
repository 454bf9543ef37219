/*
 * Holds cookies in memory per host name: each response's cookies replace that host's list, later
 * requests to that host get it back, and clear empties everything.
 */
package app.network.cookie

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MemoryCookieJar : CookieJar {
    private val cookieStore: HashMap<String, List<Cookie>> = HashMap()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Assigning replaces the host's list rather than merging, so an empty list drops earlier
        // cookies.
        cookieStore[url.host] = cookies
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val cookies = cookieStore[url.host]
        return cookies ?: ArrayList()
    }

    fun clear() {
        cookieStore.clear()
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(MemoryCookieJar::class.java)
    }
}
