/*
 * Content is open, not authorized or redirected with a message, or restricted under a LineStatus.
 */
package app.deeplink2

import app.ui.state.LineStatus

sealed class ContentAccessState {

    object Open : ContentAccessState()
    data class NotAuthorized(val message: String) : ContentAccessState()
    data class Restricted(val restrictedMode: LineStatus) : ContentAccessState()
    data class Redirected(val message: String) : ContentAccessState()

    /**
     * This override is not final, so the data subclasses still generate their own toString and
     * only Open prints as empty.
     */
    override fun toString(): String = ""
}
