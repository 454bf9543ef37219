/*
 * Immutable holder for a dialog header aspect ratio and two button flags, with value equality
 * written out by hand.
 */
package nps

class NpsDisplays(
    dialogHeaderBackgroundAspectRatio: Float = 2.8f,
    buttonAllCaps: Boolean = false,
    buttonFillWidth: Boolean = false
) {
    private val dialogHeaderBackgroundAspectRatio: Float = dialogHeaderBackgroundAspectRatio
    private val buttonAllCaps: Boolean = buttonAllCaps
    private val buttonFillWidth: Boolean = buttonFillWidth

    fun isButtonAllCaps() = buttonAllCaps
    fun isButtonFillWidth() = buttonFillWidth
    fun getDialogHeaderBackgroundAspectRatio() = dialogHeaderBackgroundAspectRatio

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NpsDisplays) return false
        // Uses compareTo rather than != so that the Float comparison follows a total order: NaN
        // equals NaN and 0.0f differs from -0.0f, which matches Float.hashCode.
        if (dialogHeaderBackgroundAspectRatio.compareTo(other.dialogHeaderBackgroundAspectRatio) != 0) return false
        if (buttonAllCaps != other.buttonAllCaps) return false
        return buttonFillWidth == other.buttonFillWidth
    }

    override fun hashCode(): Int {
        var result = dialogHeaderBackgroundAspectRatio.hashCode()
        // Each boolean adds 1 or 0. For example, a ratio hash h with buttonAllCaps true and
        // buttonFillWidth false gives (31h + 1) * 31 = 961h + 31.
        result = 31 * result + (if (buttonAllCaps) 1 else 0)
        result = 31 * result + (if (buttonFillWidth) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "NpsDisplays(dialogHeaderBackgroundAspectRatio=$dialogHeaderBackgroundAspectRatio, buttonAllCaps=$buttonAllCaps, buttonFillWidth=$buttonFillWidth)"
    }
}
