/*
 * Defines the More Apps colors, typography and margins as file-level values and passes them to
 * ThemeFactory.ApplicationTheme. Only the color scheme changes with darkTheme. Each value is
 * created once and shared by every call.
 */
package moreapps

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.ApplicationDimensions
import app.ui.ApplicationTypography
import app.ui.ThemeFactory
import ui.theme.CastTextStyles
import ui.theme.darkBrandTint
import ui.theme.darkTileHeaderBackground
import ui.theme.isGen8InDarkTheme
import ui.theme.lightTileHeaderBackground
import ui.theme.neutralBackground

/**
 * The light scheme uses createColors with the dark header background and dark brand tint.
 */
private val lightColorScheme = ThemeFactory.createColors(
    darkTileHeaderBackground,
    darkBrandTint,
    darkBrandTint,
    darkBrandTint,
)

/**
 * The dark scheme uses createAlternateColors with the light header background and neutral
 * background, the reverse of the light one.
 */
private val darkColorScheme = ThemeFactory.createAlternateColors(
    lightTileHeaderBackground,
    neutralBackground,
    neutralBackground,
    neutralBackground,
)

/**
 * All four styles share CastTextStyles.fontFamily(). itemTitle at 14sp bold is the only one not at
 * 12sp.
 */
private val typography = ApplicationTypography(
    title = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = CastTextStyles.fontFamily(),
    ),
    itemTitle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = CastTextStyles.fontFamily(),
    ),
    itemText = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = CastTextStyles.fontFamily(),
    ),
    itemAction = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = CastTextStyles.fontFamily(),
    ),
)

/**
 * Holds ApplicationDimensions margins, which are passed as the theme's third argument.
 */
private val shapes = ApplicationDimensions(
    headerTextVerticalMargin = 20.dp,
    itemHorizontalMargin = 12.dp,
)

/**
 * Applies the More Apps theme, picking the color scheme from [darkTheme].
 */
@Composable
internal fun Gen8ApplicationTheme(
    darkTheme: Boolean = isGen8InDarkTheme(),
    content: @Composable () -> Unit,
) {
    // darkTheme defaults to isGen8InDarkTheme(), and true selects darkColorScheme.
    ThemeFactory.ApplicationTheme(
        if (darkTheme) darkColorScheme else lightColorScheme,
        typography,
        shapes,
        content,
    )
}
