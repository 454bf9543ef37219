package ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Gen8 Theme custom colors. */
@Immutable
public data class Gen8Colors(
    public val brand: Color,
    public val promoBackground: Color,
    public val disabledBackground: Color,
    public val tileBackground: Color,
    public val tileHeaderBackground: Color,
    public val selectedTileHeaderBackground: Color,
    public val selectedTileHeaderContent: Color,
)
