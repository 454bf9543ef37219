package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Builds the application theme: its color schemes, and the composition locals that
 * [ApplicationTheme] reads.
 */
object ThemeFactory {

    val localColors: ProvidableCompositionLocal<ApplicationColors> = staticCompositionLocalOf { createColors() }

    val localDimensions: ProvidableCompositionLocal<ApplicationDimensions> = staticCompositionLocalOf { ApplicationDimensions() }

    val localTypography: ProvidableCompositionLocal<ApplicationTypography> = staticCompositionLocalOf { ApplicationTypography() }

    /** A light scheme. */
    fun createColors(
        title: Color = Color.Black,
        itemTitle: Color = Color.Black,
        itemText: Color = Color.Black,
        itemAction: Color = Color.Black,
    ): ApplicationColors = ApplicationColors(title, itemTitle, itemText, itemAction, isLight = true)

    /** A dark scheme. */
    fun createAlternateColors(
        title: Color = Color.White,
        itemTitle: Color = Color.White,
        itemText: Color = Color.White,
        itemAction: Color = Color.White,
    ): ApplicationColors = ApplicationColors(title, itemTitle, itemText, itemAction, isLight = false)

    /**
     * Provides the colors, typography and dimensions to [content]. The colors are kept across
     * recompositions and updated in place when another scheme is given.
     */
    @Composable
    fun ApplicationTheme(
        colors: ApplicationColors,
        typography: ApplicationTypography,
        dimensions: ApplicationDimensions,
        content: @Composable () -> Unit,
    ) {
        val rememberedColors = remember { colors.copy() }.apply { copyFrom(colors) }
        CompositionLocalProvider(
            localColors provides rememberedColors,
            localDimensions provides dimensions,
            localTypography provides typography,
            content = content
        )
    }
}
