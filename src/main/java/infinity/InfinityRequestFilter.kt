/*
 * Stays enabled until it sees a request for the session-start service, then turns itself off for
 * good; after each sent request it stamps the shared last-active time.
 */
package infinity

import android.content.Context
import http.HttpRequest
import request.filter.BaseRequestFilter

class InfinityRequestFilter(context: Context) : BaseRequestFilter() {
    private val store: SessionStore = SharedPrefsSessionStore(context)
    override fun filter(request: HttpRequest?): Boolean {
        if (request != null) {
            if (this.enabled && "/infinity/session/start"== request.service) {
                this.enabled = false
            }
        }
        return this.enabled
    }

    override fun onRequestSent(request: HttpRequest) {
        store.updateLastActive()
    }
}
