/*
 * Callback a host implements to learn that the expiration dialog was closed.
 */
package app.expiration

interface DismissListener {
    fun onClose()
}
