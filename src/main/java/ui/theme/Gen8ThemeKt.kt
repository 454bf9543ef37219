package ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Composition local containing the [Gen8Colors] for children. Defaults to unspecified colors.
 *
 * To retrieve the current colors within the current composable, use `Gen8ThemeValues.colors`
 */
internal val colorsLocal: ProvidableCompositionLocal<Gen8Colors> =
    staticCompositionLocalOf {
        // Unspecified defaults let composables read colors without an enclosing Gen8Theme instead
        // of throwing.
        Gen8Colors(
            brand = Color.Unspecified,
            promoBackground = Color.Unspecified,
            disabledBackground = Color.Unspecified,
            tileBackground = Color.Unspecified,
            tileHeaderBackground = Color.Unspecified,
            selectedTileHeaderBackground = Color.Unspecified,
            selectedTileHeaderContent = Color.Unspecified,
        )
    }

/**
 * Composition local containing the configuration to layout the [Gen8Padding] for children.
 *
 * To retrieve the current configuration for the layout within the current composable, use
 * `Gen8ThemeValues.dimens`
 */
internal val dimensionsLocal = staticCompositionLocalOf { compactDimens }

/** Logger for class [Gen8Theme] */
private val logger: Logger = LoggerFactory.getLogger("Gen8Theme")

/**
 * Gen8 theme.
 *
 * Applies the light or dark Gen8 colors, color scheme and typography, the theme shapes and the
 * dimensions matching the screen width to the content.
 *
 * @param darkTheme Whether the dark theme is used. By default it follows [isGen8InDarkTheme].
 */
@Composable
public fun Gen8Theme(darkTheme: Boolean = isGen8InDarkTheme(), content: @Composable () -> Unit) {
    // darkTheme selects colors, color scheme and typography together, so light and dark values are
    // never mixed.
    val colors = if (darkTheme) DarkGen8Colors else LightGen8Colors
    // Reading the configuration here makes the chosen dimensions follow screen width changes.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // Only the small and extraLarge shapes are overridden, with a 4.dp radius.
    val shapes =
        Shapes(small = RoundedCornerShape(4.dp), extraLarge = RoundedCornerShape(4.dp))
    // Exactly 600dp counts as compact, matching Gen8Sizes.compactWidthBreakpoint.
    val dimens = if (screenWidthDp <= 600) compactDimens else expandedDimens
    ProvideDimens(dimens) {
        // Both providers wrap MaterialTheme, so content sees Gen8 colors, dimensions and the
        // Material scheme together.
        CompositionLocalProvider(colorsLocal provides colors) {
            MaterialTheme(
                colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
                shapes = shapes,
                typography = if (darkTheme) darkTypography else lightTypography,
                content = content,
            )
        }
    }
}

@Composable
internal fun ProvideDimens(dimensions: Gen8Padding, content: @Composable () -> Unit) {
    val rememberedDimensions = remember(dimensions) { dimensions }
    CompositionLocalProvider(dimensionsLocal provides rememberedDimensions, content = content)
}
