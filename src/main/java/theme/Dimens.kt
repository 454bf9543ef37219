package theme

import androidx.compose.ui.unit.Dp
import ui.theme.Gen8Sizes

/**
 * Sizes of the downloads screen, taken from the app's [Gen8Sizes].
 */
object Dimens {
    /** Room left under a grid for the bottom navigation bar. */
    val bottomBarHeight: Dp = Gen8Sizes.bottomContentPadding

    val paddingMedium: Dp = Gen8Sizes.paddingXs
}
