package ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Compact dimensions are used for screens up to 600dp wide, expanded dimensions for wider
 * screens.
 */

val compactDimens =
    Gen8Padding(
        paddingStart = 16.dp,
        paddingTop = 16.dp,
        paddingEnd = 8.dp,
        paddingBottom = 16.dp,
    )

val expandedDimens =
    Gen8Padding(
        paddingStart = 40.dp,
        paddingTop = 16.dp,
        paddingEnd = 16.dp,
        paddingBottom = 32.dp,
    )

/**
 * For example, a 360dp compact screen with three chips gives (360 − 2×16 − 2×8) / 3 = 104dp.
 * chipCount must be positive.
 */
@Composable
public fun computeAnimationItemWidth(screenWidth: Dp, chipCount: Int): Dp {
    val padding = Gen8ThemeValues.dimens.paddingStart * 2
    return ((screenWidth - padding) - (Gen8ThemeValues.dimens.paddingEnd * (chipCount - 1))) / chipCount
}
