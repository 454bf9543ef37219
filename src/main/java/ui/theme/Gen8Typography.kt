package ui.theme

import androidx.compose.material3.Typography

/**
 * Typography of the light and dark Gen8 themes. Both keep the Material text styles; the colors
 * come from the color scheme of each theme.
 */
internal val lightTypography: Typography = Typography()

internal val darkTypography: Typography = Typography()
