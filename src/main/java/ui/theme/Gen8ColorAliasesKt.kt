package ui.theme

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

/** Drawable resource of the logo. */
@DrawableRes
public val logoDrawable: Int? = R.drawable.logo

public val lightSeedColor: Color = Color(0xFF5A55DF)

public val darkSeedColor: Color = Color(0xFF00E094)

/**
 * darkNeutral is gray10 and lightNeutral gray95, through the tile color aliases.
 */
public val darkNeutral: Color = selectedTileColor

public val lightNeutral: Color = tileHeaderColor

/**
 * Colors named after the theme they come from: the brand color and the tile header background of
 * the dark and light Gen8 colors, the dark tint drawn over light backgrounds and the neutral
 * background drawn over dark ones.
 */
public val darkBrandPrimary: Color = darkSeedColor

public val darkBrandTint: Color = darkSurface

public val darkTileHeaderBackground: Color = gray40

public val lightTileHeaderBackground: Color = tileHeaderColor

public val neutralBackground: Color = neutralSurface

public val darkBrandAccent: Color = darkSurface

public val darkDisabledBackground: Color = gray20

public val darkTileBackground: Color = gray30

public val lightDisabledBackground: Color = neutralSurface

public val lightSelectedContent: Color = tileHeaderColor

public val lightBackground: Color = gray90
