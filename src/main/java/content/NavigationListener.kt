/*
 * Single callback that asks the host to go back.
 */
package content

interface NavigationListener {
    fun onNavigateBack()
}
