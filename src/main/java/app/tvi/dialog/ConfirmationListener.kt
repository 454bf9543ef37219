/*
 * Callbacks reporting whether the user confirmed or cancelled something.
 */
package app.tvi.dialog

interface ConfirmationListener {
    fun onConfirm()
    fun onCancel()
}
