package ui.theme

import androidx.compose.ui.unit.Dp

/** Padding configuration for a given screen. */
public class Gen8Padding(
    public val paddingStart: Dp,
    public val paddingTop: Dp,
    public val paddingEnd: Dp,
    public val paddingBottom: Dp,
) {
    /** The horizontal padding of a screen's content (its start padding, as screens use it). */
    public val horizontalPadding: Dp get() = paddingStart

    /** The gap between the items of a grid (the end padding, as computeAnimationItemWidth uses it). */
    public val gridGap: Dp get() = paddingEnd
}
