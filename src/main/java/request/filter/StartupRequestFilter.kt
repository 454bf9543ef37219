package request.filter

import request.http.HttpRequest

/**
 * Request filter that turns its own filtering off once a startup request has been seen.
 */
open class StartupRequestFilter : BaseRequestFilter() {

    companion object {
        private val IGNORED_PATHS = listOf("/init", "/start", "/offlineEvents")
    }

    /**
     * A startup path clears enabled but still goes through super.shouldFilter. "/error" returns
     * false only while enabled, and null requests skip straight to the base class.
     */
    override fun shouldFilter(request: HttpRequest?): Boolean {
        if (enabled && request != null) {
            if (IGNORED_PATHS.contains(request.path)) {
                // No more filtering once a startup request has been seen
                enabled = false
            } else if ("/error" == request.path) {
                return false
            }
        }

        return super.shouldFilter(request)
    }

    /**
     * Empty, so finishing a request changes no state here.
     */
    override fun onRequestDone(request: HttpRequest?) {
    }
}
