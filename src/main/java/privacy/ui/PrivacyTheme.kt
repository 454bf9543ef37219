/*
 * Each getter reads a composition local, so callers get whatever values the nearest provider above
 * the calling composable supplies.
 */
package privacy.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object PrivacyTheme {
    val colorScheme: ColorScheme
        @Composable
        @ReadOnlyComposable
        get() = LocalColorScheme.current

    val dimensions: PrivacyDimensions
        @Composable
        @ReadOnlyComposable
        get() = LocalDimensions.current

    val displays: PrivacyDisplays
        @Composable
        @ReadOnlyComposable
        get() = LocalDisplays.current

    val drawables: PrivacyDrawables
        @Composable
        @ReadOnlyComposable
        get() = LocalDrawables.current

    val shapes: PrivacyShapes
        @Composable
        @ReadOnlyComposable
        get() = LocalShapes.current

    val typography: PrivacyTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalTypography.current
}
