package ui.theme

import androidx.compose.runtime.Composable

/**
 * Contains functions to access the current theme values provided at the call site's position in the
 * hierarchy.
 */
public object Gen8ThemeValues {
    /** The object itself, for callers that reach the theme values through an instance. */
    public val instance: Gen8ThemeValues
        get() = this

    /** Retrieves the current [Gen8Colors] at the call site's position in the hierarchy. */
    public val colors: Gen8Colors
        /**
         * Outside Gen8Theme these return the defaults: all colors Color.Unspecified and
         * compactDimens.
         */
        @Composable get() = colorsLocal.current

    /** Retrieves the current [Gen8Padding] object for the component dimensions. */
    public val dimens: Gen8Padding
        @Composable get() = dimensionsLocal.current

    /** The same [Gen8Padding], under the name some screens use. */
    public val dimensions: Gen8Padding
        @Composable get() = dimens
}
