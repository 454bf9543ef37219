/*
 * Declares one callback, onAction, which receives an integer action id.
 */
package notification

interface NotificationListener {
    fun onAction(actionId: Int)
}
