package ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Size constants for the GEN8 theme. */
public object Gen8Sizes {
    /** The object itself, for callers that reach the sizes through an instance. */
    public val instance: Gen8Sizes
        get() = this

    /** Dimension for gutter. */
    public val gutter: Dp = 8.dp

    /** Dimensions for spacing. */
    public val spacingXs: Dp = 8.dp
    public val spacingS: Dp = 16.dp
    public val spacingL: Dp = 32.dp
    public val spacingXl: Dp = 48.dp

    public val largeSpacing = 15.dp
    public val itemSpacing = 10.dp

    // Padding dimensions.
    public val paddingS: Dp = 16.dp
    public val paddingXs: Dp = 8.dp

    /** Dimension for button height. */
    public val buttonHeight: Dp = 45.dp

    /** Window width breakpoints. */
    public val compactWidthBreakpoint: Dp = 600.dp
    /**
     * Gen8Theme picks compact padding for screen widths up to and including 600dp, and expanded
     * padding above that.
     */
    public val mediumWidthBreakpoint: Dp = 840.dp

    /** The sizes of the TV-options shop: its breakpoint, item padding and section spacings. */
    public val widthBreakpoint: Dp = compactWidthBreakpoint
    public val itemPadding: Dp = paddingXs
    public val sectionSpacing: Dp = paddingS
    public val buttonBottomPadding: Dp = spacingXl

    /** Room left under the shop's content for the line selector drawn over its bottom. */
    public val bottomContentPadding: Dp = 64.dp
}
