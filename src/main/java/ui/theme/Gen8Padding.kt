package ui.theme

import androidx.compose.ui.unit.Dp

/** Padding configuration for a given screen. */
public class Gen8Padding(
    public val paddingStart: Dp,
    public val paddingTop: Dp,
    public val paddingEnd: Dp,
    public val paddingBottom: Dp,
) {
    /** The horizontal padding of a screen's content (its start padding, as screens use it). */
    public val horizontalPadding: Dp get() = paddingStart

    /** The gap between the items of a grid (the end padding, as computeAnimationItemWidth uses it). */
    public val gridGap: Dp get() = paddingEnd

    /*
     * The names the catalogue screens give the same three dimensions: the horizontal padding of
     * the content (start), its vertical padding (top) and the gap between items (end).
     */
    public val compactWidthBreakpoint: Dp get() = paddingStart
    public val horizontalMargin: Dp get() = paddingStart
    public val contentPaddingHorizontal: Dp get() = paddingStart
    public val buttonHeight: Dp get() = paddingTop
    public val verticalPadding: Dp get() = paddingTop
    public val contentPaddingVertical: Dp get() = paddingTop
    public val mediumWidthBreakpoint: Dp get() = paddingEnd
    public val itemSpacing: Dp get() = paddingEnd
    public val gutter: Dp get() = paddingEnd
    public val gridHorizontalSpacing: Dp get() = paddingEnd
}
