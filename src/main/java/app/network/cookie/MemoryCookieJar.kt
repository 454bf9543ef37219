package app.network.cookie

import okhttp3.Cookie as m_2
import okhttp3.CookieJar as n_2
import okhttp3.HttpUrl as v_2
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MemoryCookieJar : n_2 {
    private val cookieStore: HashMap<String, List<m_2>> = HashMap()

    /**
     * Each save replaces that key's whole list, with no merging.
     */
    override fun saveFromResponse(url: v_2, cookies: List<m_2>) {
        cookieStore[url.host] = cookies
    }

    override fun loadForRequest(url: v_2): List<m_2> {
        val cookies = cookieStore[url.host]
        // Unknown keys yield an empty list, not null.
        return cookies ?: ArrayList()
    }

    fun clear() {
        cookieStore.clear()
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(MemoryCookieJar::class.java)
    }
}
