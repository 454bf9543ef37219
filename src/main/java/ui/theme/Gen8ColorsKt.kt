/*
 * Defines the Gen8 gray palette and the surface roles derived from it, builds the light and dark
 * Material color schemes and Gen8Colors sets from those values, and decides which mode applies.
 * Most role colors are aliases of the grays, so changing one gray shifts every scheme entry and
 * Gen8Colors field built on it. isGen8InDarkTheme reads the AppCompat default night mode first and
 * falls back to the system setting only when that mode is neither forced on nor forced off.
 */
package ui.theme

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The number tracks lightness: gray10 is the darkest value and gray95 the lightest, so swapping
 * numbers between the light and dark schemes inverts contrast.
 */
val gray10: Color = Color(0xFF1B1818)
val gray20: Color = Color(0xFF363030)
val gray30: Color = Color(0xFF504949)
val gray40: Color = Color(0xFF6B6161)
val gray95: Color = Color(0xFFF3F2F2)
val gray90: Color = Color(0xFFE7E4E4)
val gray80: Color = Color(0xFFCFC9C9)
val gray60: Color = Color(0xFF9E9494)
val promoYellow: Color = Color(0xFFFFD000)

/**
 * Each alias is declared after the value it reads, because top-level vals in one file initialize
 * in order. Traced through, selectedTileColor resolves via onLightSurface and darkSurface to
 * gray10, and tileHeaderColor resolves to gray95.
 */
val neutralSurface: Color = gray90
val darkSurface: Color = gray10
val lightSurface: Color = gray95
val onLightSurface: Color = darkSurface
val selectedTileColor: Color = onLightSurface
val tileHeaderColor: Color = lightSurface

val LightColorScheme: ColorScheme =
    lightColorScheme(
        primary = gray10,
        onPrimary = gray95,
        primaryContainer = gray90,
        onPrimaryContainer = gray10,
        inversePrimary = gray95,
        secondary = gray40,
        onSecondary = gray95,
        secondaryContainer = gray90,
        onSecondaryContainer = gray10,
        tertiary = gray20,
        onTertiary = gray95,
        tertiaryContainer = gray90,
        onTertiaryContainer = gray95,
        background = gray90,
        onBackground = gray10,
        surface = gray90,
        onSurface = gray10,
        surfaceVariant = gray95,
        onSurfaceVariant = gray10,
        inverseSurface = gray10,
        inverseOnSurface = gray95,
        outlineVariant = gray80,
    )

/**
 * The selected tile header inverts the normal one: a gray10 background with gray95 content,
 * against the plain gray95 header.
 */
public val LightGen8Colors: Gen8Colors =
    Gen8Colors(
        brand = lightSeedColor,
        promoBackground = promoYellow,
        disabledBackground = neutralSurface,
        tileBackground = neutralSurface,
        tileHeaderBackground = tileHeaderColor,
        selectedTileHeaderBackground = selectedTileColor,
        selectedTileHeaderContent = tileHeaderColor,
    )

val DarkColorScheme: ColorScheme =
    darkColorScheme(
        primary = gray95,
        onPrimary = gray10,
        primaryContainer = gray30,
        onPrimaryContainer = gray95,
        inversePrimary = gray10,
        secondary = gray60,
        onSecondary = gray95,
        secondaryContainer = gray10,
        onSecondaryContainer = gray95,
        tertiary = gray80,
        onTertiary = gray10,
        tertiaryContainer = gray30,
        onTertiaryContainer = gray40,
        background = gray10,
        onBackground = gray95,
        surface = gray10,
        onSurface = gray95,
        surfaceVariant = gray30,
        onSurfaceVariant = gray95,
        inverseSurface = gray40,
        inverseOnSurface = gray95,
        outlineVariant = gray20,
    )

/**
 * In dark mode the selected header gets the gray90 background with gray10 content, so it stands
 * out against the gray40 normal header.
 */
public val DarkGen8Colors: Gen8Colors =
    Gen8Colors(
        brand = darkSeedColor,
        promoBackground = promoYellow,
        disabledBackground = gray20,
        tileBackground = gray30,
        tileHeaderBackground = gray40,
        selectedTileHeaderBackground = neutralSurface,
        selectedTileHeaderContent = selectedTileColor,
    )

private val logger: Logger = LoggerFactory.getLogger("Color")

/**
 * Returns whether the Gen8 theme is in dark mode. The mode set with
 * [AppCompatDelegate.setDefaultNightMode] takes precedence over the system setting.
 */
@Composable
internal fun isGen8InDarkTheme(): Boolean {
    // Any other stored mode, such as follow-system or unspecified, reaches the else branch and
    // defers to the system setting.
    val delegateNightMode = AppCompatDelegate.getDefaultNightMode()
    return when (delegateNightMode) {
        AppCompatDelegate.MODE_NIGHT_YES -> true
        AppCompatDelegate.MODE_NIGHT_NO -> false
        else -> isSystemInDarkTheme()
    }
}
