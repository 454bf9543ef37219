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
