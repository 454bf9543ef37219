/*
 * Two callbacks through which a host receives the prospect screen's actions.
 */
package app.login

interface ProspectListener {
    fun onPrimaryAction()
    fun onSecondaryAction()
}
