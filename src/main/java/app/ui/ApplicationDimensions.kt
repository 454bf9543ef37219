/*
 * Spacing and image sizes in Dp, read through ApplicationTheme.dimensions; each field has a
 * default, so callers override only what differs.
 */
package app.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class ApplicationDimensions(
    val headerTextVerticalMargin: Dp = 24.dp,
    val headerTextHorizontalMargin: Dp = 24.dp,
    val itemHorizontalMargin: Dp = 24.dp,
    val itemImageSize: Dp = 60.dp,
    val itemTopMargin: Dp = 8.dp,
    val itemTextStartMargin: Dp = 8.dp
)
