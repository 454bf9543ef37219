/*
 * Exposes a ReportObserver through authState, which AuthenticationDataService hands to
 * AscWsProvider.
 */
package authentication

import config.api.ReportObserver

interface AuthenticationCallback {
    val authState: ReportObserver
}
