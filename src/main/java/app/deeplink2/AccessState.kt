/*
 * Tells whether content is open, not authorized or redirected with a message, or restricted under
 * a given LineStatus.
 */
package app.deeplink2

import app.ui.state.LineStatus

sealed class AccessState {

    object Open : AccessState()
    data class NotAuthorized(val message: String) : AccessState()
    data class Restricted(val restrictedMode: LineStatus) : AccessState()
    data class Redirected(val message: String) : AccessState()

    override fun toString(): String = ""
}
