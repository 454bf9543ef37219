package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object ApplicationTheme {
    /**
     * This is the color for the current theme selected for the application.
     */
    val colors: ApplicationColors
        /**
         * Returns the value from the nearest ThemeFactory.localColors provider, so it must be read
         * within composition; the other two getters work the same way.
         */
        @Composable
        @ReadOnlyComposable
        get() = ThemeFactory.localColors.current

    /**
     * This is the dimension for the current theme selected for the application.
     */
    val dimensions: ApplicationDimensions
        @Composable
        @ReadOnlyComposable
        get() = ThemeFactory.localDimensions.current

    /**
     * This is the typography for the current theme selected for the application.
     */
    val typography: ApplicationTypography
        @Composable
        @ReadOnlyComposable
        get() = ThemeFactory.localTypography.current
}
