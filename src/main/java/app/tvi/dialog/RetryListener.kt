/*
 * Callbacks for a retryable view: shown, retry requested, and hidden.
 */
package app.tvi.dialog

interface RetryListener {
    fun onShow()
    fun onRetry()
    fun onHide()
}
