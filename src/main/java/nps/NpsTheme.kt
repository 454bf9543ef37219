/*
 * Gives composables read access to the current NPS colors, typography, shapes, dimensions and
 * displays. Each getter reads the matching composition local from NpsLocals, so each value comes
 * from the nearest provider above the caller in the composition.
 */
package nps

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object NpsTheme {
    val colorScheme: NpsColors
        @Composable
        @ReadOnlyComposable
        get() = NpsLocals.localColorScheme().current
    val typography: NpsTypography
        @Composable
        @ReadOnlyComposable
        get() = NpsLocals.localTypography().current
    val shapes: NpsShapes
        @Composable
        @ReadOnlyComposable
        get() = NpsLocals.localShapes().current
    val dimensions: NpsDimensions
        @Composable
        @ReadOnlyComposable
        get() = NpsLocals.localDimensions().current
    val displays: NpsDisplays
        @Composable
        @ReadOnlyComposable
        get() = NpsLocals.localDisplays().current
}
