package app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * This is the color scheme for the application.
 *
 * Do not try to call it directly, use instead ApplicationTheme.colors
 */
class ApplicationColors(
    title: Color,
    itemTitle: Color,
    itemText: Color,
    itemAction: Color,
    isLight: Boolean
) {
    /**
     * Each value sits in MutableState, so composables reading these getters recompose when
     * copyFrom changes them.
     */
    private val title: MutableState<Color> = mutableStateOf(title)
    private val itemTitle: MutableState<Color> = mutableStateOf(itemTitle)
    private val itemText: MutableState<Color> = mutableStateOf(itemText)
    private val itemAction: MutableState<Color> = mutableStateOf(itemAction)
    private val isLight: MutableState<Boolean> = mutableStateOf(isLight)

    fun getItemAction(): Color {
        return itemAction.value
    }

    fun getItemText(): Color {
        return itemText.value
    }

    fun getItemTitle(): Color {
        return itemTitle.value
    }

    fun getTitle(): Color {
        return title.value
    }

    fun isLight(): Boolean {
        return isLight.value
    }

    /**
     * Setters are private, so only copyFrom can change a scheme after it is built.
     */
    private fun setItemAction(value: Color) {
        itemAction.value = value
    }

    private fun setItemText(value: Color) {
        itemText.value = value
    }

    private fun setItemTitle(value: Color) {
        itemTitle.value = value
    }

    private fun setLight(value: Boolean) {
        isLight.value = value
    }

    private fun setTitle(value: Color) {
        title.value = value
    }

    /**
     * Updates this instance in place, field by field, so readers keep the same object and are
     * notified through state.
     */
    fun copyFrom(other: ApplicationColors) {
        setTitle(other.getTitle())
        setItemTitle(other.getItemTitle())
        setItemText(other.getItemText())
        setItemAction(other.getItemAction())
        setLight(other.isLight())
    }

    /**
     * Use this method to define a sub set of the whole color scheme, the copy method will retrieve color
     * not initialised by the host from the already defined colors
     *
     */
    fun copy(
        title: Color = getTitle(),
        itemTitle: Color = getItemTitle(),
        itemText: Color = getItemText(),
        itemAction: Color = getItemAction(),
        isLight: Boolean = isLight()
    ): ApplicationColors {
        // Returns a separate instance with its own state; later changes to either scheme do not
        // affect the other.
        return ApplicationColors(
            title,
            itemTitle,
            itemText,
            itemAction,
            isLight
            )
    }
}
