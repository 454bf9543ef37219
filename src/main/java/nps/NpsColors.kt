/*
 * Holds a palette of twenty colors plus a light/dark flag, each wrapped in its own Compose
 * MutableState, so any composable that reads a value through a getter is recomposed when that
 * value changes. The palette changes only through assignFrom, which pulls every value out of
 * another instance and writes it into this one through private setters. The object stays the same,
 * so code already holding it sees the new palette. copy goes the other way: it builds a new,
 * independent instance from the current values, with any chosen ones replaced. No equals or
 * hashCode is overridden, so two instances compare by identity.
 */
package nps

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * The constructor parameters are not declared as properties; each one only seeds the matching
 * private state below. copy passes every argument positionally, so reordering these parameters
 * without reordering copy's constructor call would silently swap colors, because they all share
 * one type.
 */
class NpsColors(
    background: Color,
    onBackground: Color,
    dialogHeaderTint: Color,
    dialogCloseIcon: Color,
    buttonContainer: Color,
    buttonDisabledContainer: Color,
    buttonContent: Color,
    buttonDisabledContent: Color,
    screenCloseIcon: Color,
    screenNoteItemContainerDefault: Color,
    screenNoteItemContainerSelected: Color,
    screenNoteItemTextDefault: Color,
    screenNoteItemTextSelected: Color,
    screenDescription: Color,
    screenDivider: Color,
    screenTextFieldBackground: Color,
    screenTextFieldPlaceholder: Color,
    screenTextFieldContent: Color,
    screenTextFieldOutline: Color,
    screenTextFieldUnfocusedOutline: Color,
    isLight: Boolean
) {
    /**
     * Each holder is created once per instance with mutableStateOf and is a val. Changes replace
     * the wrapped value, never the holder, and that is what lets readers observe them.
     */
    private val background: MutableState<Color> = mutableStateOf(background)
    private val onBackground: MutableState<Color> = mutableStateOf(onBackground)
    private val dialogHeaderTint: MutableState<Color> = mutableStateOf(dialogHeaderTint)
    private val dialogCloseIcon: MutableState<Color> = mutableStateOf(dialogCloseIcon)
    private val buttonContainer: MutableState<Color> = mutableStateOf(buttonContainer)
    private val buttonDisabledContainer: MutableState<Color> = mutableStateOf(buttonDisabledContainer)
    private val buttonContent: MutableState<Color> = mutableStateOf(buttonContent)
    private val buttonDisabledContent: MutableState<Color> = mutableStateOf(buttonDisabledContent)
    private val screenCloseIcon: MutableState<Color> = mutableStateOf(screenCloseIcon)
    private val screenNoteItemContainerDefault: MutableState<Color> = mutableStateOf(screenNoteItemContainerDefault)
    private val screenNoteItemContainerSelected: MutableState<Color> = mutableStateOf(screenNoteItemContainerSelected)
    private val screenNoteItemTextDefault: MutableState<Color> = mutableStateOf(screenNoteItemTextDefault)
    private val screenNoteItemTextSelected: MutableState<Color> = mutableStateOf(screenNoteItemTextSelected)
    private val screenDescription: MutableState<Color> = mutableStateOf(screenDescription)
    private val screenDivider: MutableState<Color> = mutableStateOf(screenDivider)
    private val screenTextFieldBackground: MutableState<Color> = mutableStateOf(screenTextFieldBackground)
    private val screenTextFieldPlaceholder: MutableState<Color> = mutableStateOf(screenTextFieldPlaceholder)
    private val screenTextFieldContent: MutableState<Color> = mutableStateOf(screenTextFieldContent)
    private val screenTextFieldOutline: MutableState<Color> = mutableStateOf(screenTextFieldOutline)
    private val screenTextFieldUnfocusedOutline: MutableState<Color> = mutableStateOf(screenTextFieldUnfocusedOutline)
    /**
     * The flag lives in state like the colors, so reading isLight() during composition also
     * subscribes to it, and assignFrom can flip it.
     */
    private val isLight: MutableState<Boolean> = mutableStateOf(isLight)

    /**
     * Getters read .value, so calling one inside composition records a read of that single state
     * only; a composable that reads only getBackground() is not invalidated when another color
     * changes.
     */
    fun getBackground() = background.value
    fun getOnBackground() = onBackground.value
    fun getDialogHeaderTint() = dialogHeaderTint.value
    fun getDialogCloseIcon() = dialogCloseIcon.value
    fun getButtonContainer() = buttonContainer.value
    fun getButtonDisabledContainer() = buttonDisabledContainer.value
    fun getButtonContent() = buttonContent.value
    fun getButtonDisabledContent() = buttonDisabledContent.value
    fun getScreenCloseIcon() = screenCloseIcon.value
    fun getScreenNoteItemContainerDefault() = screenNoteItemContainerDefault.value
    fun getScreenNoteItemContainerSelected() = screenNoteItemContainerSelected.value
    fun getScreenNoteItemTextDefault() = screenNoteItemTextDefault.value
    fun getScreenNoteItemTextSelected() = screenNoteItemTextSelected.value
    fun getScreenDescription() = screenDescription.value
    fun getScreenDivider() = screenDivider.value
    fun getScreenTextFieldBackground() = screenTextFieldBackground.value
    fun getScreenTextFieldPlaceholder() = screenTextFieldPlaceholder.value
    fun getScreenTextFieldContent() = screenTextFieldContent.value
    fun getScreenTextFieldOutline() = screenTextFieldOutline.value
    fun getScreenTextFieldUnfocusedOutline() = screenTextFieldUnfocusedOutline.value
    /**
     * Named isLight rather than getLight. It shares its name with the private state property,
     * which Kotlin allows because one is a function and the other a property.
     */
    fun isLight() = isLight.value

    /**
     * The setters are private, so outside code cannot change single entries; every change goes
     * through assignFrom, which replaces all twenty-one values in one call.
     */
    private fun setBackground(background: Color) {
        this.background.value = background
    }

    private fun setOnBackground(onBackground: Color) {
        this.onBackground.value = onBackground
    }

    private fun setDialogHeaderTint(dialogHeaderTint: Color) {
        this.dialogHeaderTint.value = dialogHeaderTint
    }
    
    private fun setDialogCloseIcon(dialogCloseIcon: Color) {
        this.dialogCloseIcon.value = dialogCloseIcon
    }

    private fun setButtonContainer(buttonContainer: Color) {
        this.buttonContainer.value = buttonContainer
    }

    private fun setButtonDisabledContainer(buttonDisabledContainer: Color) {
        this.buttonDisabledContainer.value = buttonDisabledContainer
    }

    private fun setButtonContent(buttonContent: Color) {
        this.buttonContent.value = buttonContent
    }

    private fun setButtonDisabledContent(buttonDisabledContent: Color) {
        this.buttonDisabledContent.value = buttonDisabledContent
    }

    private fun setScreenCloseIcon(screenCloseIcon: Color) {
        this.screenCloseIcon.value = screenCloseIcon
    }

    private fun setScreenNoteItemContainerDefault(screenNoteItemContainerDefault: Color) {
        this.screenNoteItemContainerDefault.value = screenNoteItemContainerDefault
    }

    private fun setScreenNoteItemContainerSelected(screenNoteItemContainerSelected: Color) {
        this.screenNoteItemContainerSelected.value = screenNoteItemContainerSelected
    }

    private fun setScreenNoteItemTextDefault(screenNoteItemTextDefault: Color) {
        this.screenNoteItemTextDefault.value = screenNoteItemTextDefault
    }

    private fun setScreenNoteItemTextSelected(screenNoteItemTextSelected: Color) {
        this.screenNoteItemTextSelected.value = screenNoteItemTextSelected
    }

    private fun setScreenDescription(screenDescription: Color) {
        this.screenDescription.value = screenDescription
    }

    private fun setScreenDivider(screenDivider: Color) {
        this.screenDivider.value = screenDivider
    }

    private fun setScreenTextFieldBackground(screenTextFieldBackground: Color) {
        this.screenTextFieldBackground.value = screenTextFieldBackground
    }

    private fun setScreenTextFieldPlaceholder(screenTextFieldPlaceholder: Color) {
        this.screenTextFieldPlaceholder.value = screenTextFieldPlaceholder
    }

    private fun setScreenTextFieldContent(screenTextFieldContent: Color) {
        this.screenTextFieldContent.value = screenTextFieldContent
    }

    private fun setScreenTextFieldOutline(screenTextFieldOutline: Color) {
        this.screenTextFieldOutline.value = screenTextFieldOutline
    }

    private fun setScreenTextFieldUnfocusedOutline(screenTextFieldUnfocusedOutline: Color) {
        this.screenTextFieldUnfocusedOutline.value = screenTextFieldUnfocusedOutline
    }

    private fun setLight(isLight: Boolean) {
        this.isLight.value = isLight
    }

    /** Copies every value of [other] into this instance's observable state. */
    fun assignFrom(other: NpsColors) {
        // The writes happen one by one in declaration order. With the default structural-equality
        // policy of mutableStateOf, writing a value equal to the current one is not a change, so
        // only readers of colors that actually differ are invalidated. Example: if other differs
        // only in buttonContainer, only composables that read getButtonContainer() recompose.
        setBackground(other.getBackground())
        setOnBackground(other.getOnBackground())
        setDialogHeaderTint(other.getDialogHeaderTint())
        setDialogCloseIcon(other.getDialogCloseIcon())
        setButtonContainer(other.getButtonContainer())
        setButtonDisabledContainer(other.getButtonDisabledContainer())
        setButtonContent(other.getButtonContent())
        setButtonDisabledContent(other.getButtonDisabledContent())
        setScreenCloseIcon(other.getScreenCloseIcon())
        setScreenNoteItemContainerDefault(other.getScreenNoteItemContainerDefault())
        setScreenNoteItemContainerSelected(other.getScreenNoteItemContainerSelected())
        setScreenNoteItemTextDefault(other.getScreenNoteItemTextDefault())
        setScreenNoteItemTextSelected(other.getScreenNoteItemTextSelected())
        setScreenDescription(other.getScreenDescription())
        setScreenDivider(other.getScreenDivider())
        setScreenTextFieldBackground(other.getScreenTextFieldBackground())
        setScreenTextFieldPlaceholder(other.getScreenTextFieldPlaceholder())
        setScreenTextFieldContent(other.getScreenTextFieldContent())
        setScreenTextFieldOutline(other.getScreenTextFieldOutline())
        setScreenTextFieldUnfocusedOutline(other.getScreenTextFieldUnfocusedOutline())
        // The flag is copied along with the colors, so a palette taken from a light instance also
        // marks this one as light.
        setLight(other.isLight())
    }

    /**
     * Returns a new instance with fresh state holders, so a later assignFrom on either object
     * never affects the other. Each default argument reads the current value at the moment of the
     * call. For example, copy(isLight = false) yields twenty colors equal to this instance's
     * present ones with the flag set to false, and the receiver is left unchanged.
     */
    fun copy(
        background: Color = getBackground(),
        onBackground: Color = getOnBackground(),
        dialogHeaderTint: Color = getDialogHeaderTint(),
        dialogCloseIcon: Color = getDialogCloseIcon(),
        buttonContainer: Color = getButtonContainer(),
        buttonDisabledContainer: Color = getButtonDisabledContainer(),
        buttonContent: Color = getButtonContent(),
        buttonDisabledContent: Color = getButtonDisabledContent(),
        screenCloseIcon: Color = getScreenCloseIcon(),
        screenNoteItemContainerDefault: Color = getScreenNoteItemContainerDefault(),
        screenNoteItemContainerSelected: Color = getScreenNoteItemContainerSelected(),
        screenNoteItemTextDefault: Color = getScreenNoteItemTextDefault(),
        screenNoteItemTextSelected: Color = getScreenNoteItemTextSelected(),
        screenDescription: Color = getScreenDescription(),
        screenDivider: Color = getScreenDivider(),
        screenTextFieldBackground: Color = getScreenTextFieldBackground(),
        screenTextFieldPlaceholder: Color = getScreenTextFieldPlaceholder(),
        screenTextFieldContent: Color = getScreenTextFieldContent(),
        screenTextFieldOutline: Color = getScreenTextFieldOutline(),
        screenTextFieldUnfocusedOutline: Color = getScreenTextFieldUnfocusedOutline(),
        isLight: Boolean = isLight()
    ) = NpsColors(
        background,
        onBackground,
        dialogHeaderTint,
        dialogCloseIcon,
        buttonContainer,
        buttonDisabledContainer,
        buttonContent,
        buttonDisabledContent,
        screenCloseIcon,
        screenNoteItemContainerDefault,
        screenNoteItemContainerSelected,
        screenNoteItemTextDefault,
        screenNoteItemTextSelected,
        screenDescription,
        screenDivider,
        screenTextFieldBackground,
        screenTextFieldPlaceholder,
        screenTextFieldContent,
        screenTextFieldOutline,
        screenTextFieldUnfocusedOutline,
        isLight
    )
}
