/*
 * Bundles fourteen layout sizes for buttons, a dialog and a screen into an immutable value object;
 * each size has a default dp value that applies when the caller omits it. The values can be read
 * only through getters, because the constructor parameters feed private vals that nothing
 * reassigns. equals, hashCode and toString are written out by hand over all fourteen fields. As a
 * result, two instances built from the same sizes compare equal and hash alike.
 */
package nps

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Only dialogForegroundImageSize defaults to Dp.Unspecified instead of a concrete size.
 * dialogElevation is written with a Float literal, 6f.dp, which yields the same Dp as 6.dp.
 */
class NpsDimensions(
    buttonElevation: Dp = 0.dp,
    buttonMinWidth: Dp = 58.dp,
    buttonMinHeight: Dp = 24.dp,
    buttonInnerHorizontalPadding: Dp = 28.dp,
    buttonInnerVerticalPadding: Dp = 7.dp,
    buttonHorizontalPadding: Dp = 24.dp,
    buttonVerticalPadding: Dp = 12.dp,
    dialogElevation: Dp = 6f.dp,
    dialogCloseButtonSize: Dp = 50.dp,
    dialogHorizontalMargin: Dp = 20.dp,
    dialogForegroundImageSize: Dp = Dp.Unspecified,
    screenHorizontalMargin: Dp = 24.dp,
    screenVerticalSpacing: Dp = 24.dp,
    screenTextFieldOutline: Dp = 0.dp
) {
    /**
     * The private vals take the parameters once and have no setters, so the object never changes
     * after construction and its hashCode stays stable for its whole life.
     */
    private val buttonElevation: Dp = buttonElevation
    private val buttonMinWidth: Dp = buttonMinWidth
    private val buttonMinHeight: Dp = buttonMinHeight
    private val buttonInnerHorizontalPadding: Dp = buttonInnerHorizontalPadding
    private val buttonInnerVerticalPadding: Dp = buttonInnerVerticalPadding
    private val buttonHorizontalPadding: Dp = buttonHorizontalPadding
    private val buttonVerticalPadding: Dp = buttonVerticalPadding
    private val dialogElevation: Dp = dialogElevation
    private val dialogCloseButtonSize: Dp = dialogCloseButtonSize
    private val dialogHorizontalMargin: Dp = dialogHorizontalMargin
    private val dialogForegroundImageSize: Dp = dialogForegroundImageSize
    private val screenHorizontalMargin: Dp = screenHorizontalMargin
    private val screenVerticalSpacing: Dp = screenVerticalSpacing
    private val screenTextFieldOutline: Dp = screenTextFieldOutline

    fun getButtonElevation() = buttonElevation
    fun getButtonMinWidth() = buttonMinWidth
    fun getButtonMinHeight() = buttonMinHeight
    fun getButtonInnerHorizontalPadding() = buttonInnerHorizontalPadding
    fun getButtonInnerVerticalPadding() = buttonInnerVerticalPadding
    fun getButtonHorizontalPadding() = buttonHorizontalPadding
    fun getButtonVerticalPadding() = buttonVerticalPadding
    fun getDialogElevation() = dialogElevation
    fun getDialogCloseButtonSize() = dialogCloseButtonSize
    fun getDialogHorizontalMargin() = dialogHorizontalMargin
    fun getDialogForegroundImageSize() = dialogForegroundImageSize
    fun getScreenHorizontalMargin() = screenHorizontalMargin
    fun getScreenVerticalSpacing() = screenVerticalSpacing
    fun getScreenTextFieldOutline() = screenTextFieldOutline

    /**
     * Compares field by field and returns at the first mismatch. All fourteen fields take part, so
     * a new field must be added here, in hashCode and in toString together; otherwise instances
     * that differ only in that field would compare equal.
     */
    override fun equals(other: Any?): Boolean {
        // The identity shortcut skips the fourteen comparisons when both references point to the
        // same object.
        if (this === other) return true
        if (other !is NpsDimensions) return false
        if (buttonElevation != other.buttonElevation) return false
        if (buttonMinWidth != other.buttonMinWidth) return false
        if (buttonMinHeight != other.buttonMinHeight) return false
        if (buttonInnerHorizontalPadding != other.buttonInnerHorizontalPadding) return false
        if (buttonInnerVerticalPadding != other.buttonInnerVerticalPadding) return false
        if (buttonHorizontalPadding != other.buttonHorizontalPadding) return false
        if (buttonVerticalPadding != other.buttonVerticalPadding) return false
        if (dialogElevation != other.dialogElevation) return false
        if (dialogCloseButtonSize != other.dialogCloseButtonSize) return false
        if (dialogHorizontalMargin != other.dialogHorizontalMargin) return false
        if (dialogForegroundImageSize != other.dialogForegroundImageSize) return false
        if (screenHorizontalMargin != other.screenHorizontalMargin) return false
        if (screenVerticalSpacing != other.screenVerticalSpacing) return false
        if (screenTextFieldOutline != other.screenTextFieldOutline) return false
        return true
    }

    /**
     * Folds the fields in the same order as equals, multiplying the running result by 31 before
     * adding each Dp's hash; Int overflow wraps silently. With just two fields h1 and h2 the
     * result would be 31 * h1 + h2, so swapping two different values between fields changes the
     * hash.
     */
    override fun hashCode(): Int {
        var result = buttonElevation.hashCode()
        result = 31 * result + buttonMinWidth.hashCode()
        result = 31 * result + buttonMinHeight.hashCode()
        result = 31 * result + buttonInnerHorizontalPadding.hashCode()
        result = 31 * result + buttonInnerVerticalPadding.hashCode()
        result = 31 * result + buttonHorizontalPadding.hashCode()
        result = 31 * result + buttonVerticalPadding.hashCode()
        result = 31 * result + dialogElevation.hashCode()
        result = 31 * result + dialogCloseButtonSize.hashCode()
        result = 31 * result + dialogHorizontalMargin.hashCode()
        result = 31 * result + dialogForegroundImageSize.hashCode()
        result = 31 * result + screenHorizontalMargin.hashCode()
        result = 31 * result + screenVerticalSpacing.hashCode()
        result = 31 * result + screenTextFieldOutline.hashCode()
        return result
    }

    /**
     * Produces a readable dump such as NpsDimensions(buttonElevation=0.0.dp, ...), with each Dp
     * printed by its own toString.
     */
    override fun toString(): String {
        return "NpsDimensions(" +
                "buttonElevation=$buttonElevation, " +
                "buttonMinWidth=$buttonMinWidth, " +
                "buttonMinHeight=$buttonMinHeight, " +
                "buttonInnerHorizontalPadding=$buttonInnerHorizontalPadding, " +
                "buttonInnerVerticalPadding=$buttonInnerVerticalPadding, " +
                "buttonHorizontalPadding=$buttonHorizontalPadding, " +
                "buttonVerticalPadding=$buttonVerticalPadding, " +
                "dialogElevation=$dialogElevation, " +
                "dialogCloseButtonSize=$dialogCloseButtonSize, " +
                "dialogHorizontalMargin=$dialogHorizontalMargin, " +
                "dialogForegroundImageSize=$dialogForegroundImageSize, " +
                "screenHorizontalMargin=$screenHorizontalMargin, " +
                "screenVerticalSpacing=$screenVerticalSpacing, " +
                "screenTextFieldOutline=$screenTextFieldOutline" +
                ")"
    }
}
