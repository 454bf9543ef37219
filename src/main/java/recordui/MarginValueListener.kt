package recordui

/**
 * Told the margin step (in minutes) the picker wheel was turned to.
 */
interface MarginValueListener {
    fun onValueChanged(value: Int)
}
