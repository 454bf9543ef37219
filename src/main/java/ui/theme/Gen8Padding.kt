package ui.theme

import androidx.compose.ui.unit.Dp

/** Padding configuration for a given screen. */
public class Gen8Padding(
    public val paddingStart: Dp,
    public val paddingTop: Dp,
    public val paddingEnd: Dp,
    public val paddingBottom: Dp,
)
