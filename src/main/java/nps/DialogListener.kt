/*
 * Declares two no-argument callbacks for an implementer: dismissal and confirmation.
 */
package nps

interface DialogListener {
    fun onDismiss()
    fun onConfirm()
}
