/*
 * Callbacks that set loading, enabled and visible states on a host.
 */
package content

interface ToggleListener {
    fun setLoading(isLoading: Boolean)
    fun setEnabled(isEnabled: Boolean)
    fun setVisible(fullscreen: Boolean)
}
