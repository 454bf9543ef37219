package app.network.cookie

import dn.m_2
import dn.n_2
import dn.v_2
import vn.a_2
import vn.b_2

class MemoryCookieJar : n_2 {
    private val cookieStore: HashMap<String, List<m_2>> = HashMap()

    /**
     * Each save replaces that key's whole list, with no merging.
     */
    override fun a(url: v_2, cookies: List<m_2>) {
        cookieStore[url.i()] = cookies
    }

    override fun b(url: v_2): List<m_2> {
        val cookies = cookieStore[url.i()]
        // Unknown keys yield an empty list, not null.
        return cookies ?: ArrayList()
    }

    fun clear() {
        cookieStore.clear()
    }

    companion object {
        private val LOG: a_2 = b_2.i(MemoryCookieJar::class.java)
    }
}
