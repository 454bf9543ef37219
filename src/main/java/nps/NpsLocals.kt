package nps

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Composition locals of the survey theme, read back through [NpsTheme], and the label format the
 * theme's display options ask for.
 */
object NpsLocals {
    private val colorScheme = staticCompositionLocalOf { lightColors() }
    private val typography = staticCompositionLocalOf { NpsTypography() }
    private val shapes = staticCompositionLocalOf { NpsShapes() }
    private val dimensions = staticCompositionLocalOf { NpsDimensions() }
    private val displays = staticCompositionLocalOf { NpsDisplays() }

    fun localColorScheme(): ProvidableCompositionLocal<NpsColors> = colorScheme
    fun localTypography(): ProvidableCompositionLocal<NpsTypography> = typography
    fun localShapes(): ProvidableCompositionLocal<NpsShapes> = shapes
    fun localDimensions(): ProvidableCompositionLocal<NpsDimensions> = dimensions
    fun localDisplays(): ProvidableCompositionLocal<NpsDisplays> = displays

    /** A button label, in capitals when the theme's display options ask for them. */
    @Composable
    @ReadOnlyComposable
    fun formatLabel(label: String): String =
        if (NpsTheme.displays.isButtonAllCaps()) label.uppercase() else label
}

/**
 * Provides the survey theme to [content]. The colors are kept across recompositions and updated
 * in place when another scheme is given.
 */
@Composable
fun NpsTheme(
    colorScheme: NpsColors,
    typography: NpsTypography = NpsTypography(),
    dimensions: NpsDimensions = NpsDimensions(),
    shapes: NpsShapes = NpsShapes(),
    displays: NpsDisplays = NpsDisplays(),
    content: @Composable () -> Unit,
) {
    val rememberedColors = remember { colorScheme.copy() }.apply { assignFrom(colorScheme) }
    CompositionLocalProvider(
        NpsLocals.localColorScheme() provides rememberedColors,
        NpsLocals.localTypography() provides typography,
        NpsLocals.localDimensions() provides dimensions,
        NpsLocals.localShapes() provides shapes,
        NpsLocals.localDisplays() provides displays,
        content = content
    )
}
