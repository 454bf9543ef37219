/*
 * Calls the listener's onRetry when a listener is present, then always runs the callback.
 */
package app.privacy.consents

import privacy.ui.PrivacyScreenListener

internal class DismissThenCallback(
    private val listener: PrivacyScreenListener?,
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        listener?.onRetry()
        callback()
    }
}
