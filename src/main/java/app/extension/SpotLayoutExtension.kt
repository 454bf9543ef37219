/*
 * Maps each rail layout to grid metrics: how many items fit per line for a width in dp, how many
 * per row for a window size class, the resulting item width, the height of the show-more tile from
 * the item's aspect ratio, and the vertical grid spacing. The item width comes from passing the
 * per-line count to computeAnimationItemWidth.
 */
package app.extension

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import app.model2.RailLayout
import app.model2.RailLayout.ONFY
import app.model2.RailLayout.RAIL_16_9
import app.model2.RailLayout.RAIL_16_9_EDITO
import app.model2.RailLayout.RAIL_16_9_UNTITLED
import app.model2.RailLayout.RAIL_1_1
import app.model2.RailLayout.RAIL_2_3
import app.model2.RailLayout.RAIL_TALL_16_9
import app.model2.RailLayout.RAIL_TALL_2_3
import ui.theme.computeAnimationItemWidth
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues

@Composable
fun RailLayout.computeItemWidth(availableWidth: Dp): Dp {
    val nbItemsPerLine = this.getNbItemsPerLine(availableWidth)
    return computeAnimationItemWidth(
        screenWidth = availableWidth,
        chipCount = nbItemsPerLine
    )
}

/**
 * Widths below compactWidthBreakpoint use the small table, widths below mediumWidthBreakpoint use
 * the medium table, and all others use the large table. The medium and large tables differ only
 * for RAIL_1_1, with 6 versus 8. Layouts not listed get 0.
 */
fun RailLayout.getNbItemsPerLine(availableWidth: Dp): Int {

    // SMALL
    if (availableWidth < Gen8Sizes.compactWidthBreakpoint) {
        return when (this) {
            RAIL_2_3 -> 3
            RAIL_TALL_2_3 -> 2
            RAIL_16_9 -> 2
            RAIL_16_9_EDITO -> 2
            RAIL_16_9_UNTITLED -> 3
            RAIL_1_1 -> 4
            ONFY -> 1
            RAIL_TALL_16_9 -> 1
            else -> 0
        }
    }

    // MEDIUM
    if (availableWidth < Gen8Sizes.mediumWidthBreakpoint) {
        return when (this) {
            RAIL_2_3 -> 5
            RAIL_TALL_2_3 -> 4
            RAIL_16_9 -> 4
            RAIL_16_9_EDITO -> 4
            RAIL_16_9_UNTITLED -> 6
            RAIL_1_1 -> 6
            ONFY -> 2
            RAIL_TALL_16_9 -> 2
            else -> 0
        }
    }

    // LARGE
    return when (this) {
        RAIL_2_3 -> 5
        RAIL_TALL_2_3 -> 4
        RAIL_16_9 -> 4
        RAIL_16_9_EDITO -> 4
        RAIL_16_9_UNTITLED -> 6
        RAIL_1_1 -> 8
        ONFY -> 2
        RAIL_TALL_16_9 -> 2
        else -> 0
    }
}

/**
 * Unlike getNbItemsPerLine, this keys on the window width size class rather than a width in dp.
 * Expanded and any other class fall to the last branch, and layouts not listed get 1 rather than
 * 0.
 */
fun RailLayout.getNbItemsPerRow(windowSizeClass: WindowSizeClass): Int {
    return when (windowSizeClass.widthSizeClass) {
        WindowWidthSizeClass.Compact -> {
            when (this) {
                RAIL_2_3 -> 2
                RAIL_TALL_2_3 -> 2
                RAIL_16_9 -> 2
                RAIL_16_9_EDITO -> 2
                RAIL_16_9_UNTITLED -> 2
                RAIL_1_1 -> 4
                ONFY -> 1
                RAIL_TALL_16_9 -> 1
                else -> 1
            }
        }

        WindowWidthSizeClass.Medium -> {
            when (this) {
                RAIL_2_3 -> 4
                RAIL_TALL_2_3 -> 4
                RAIL_16_9 -> 4
                RAIL_16_9_EDITO -> 4
                RAIL_16_9_UNTITLED -> 4
                RAIL_1_1 -> 6
                ONFY -> 2
                RAIL_TALL_16_9 -> 2
                else -> 1
            }
        }

        else -> {
            when (this) {
                RAIL_2_3 -> 4
                RAIL_TALL_2_3 -> 4
                RAIL_16_9 -> 4
                RAIL_16_9_EDITO -> 4
                RAIL_16_9_UNTITLED -> 4
                RAIL_1_1 -> 8
                ONFY -> 2
                RAIL_TALL_16_9 -> 2
                else -> 1
            }
        }
    }
}

/**
 * Height follows the layout's aspect ratio: a 2:3 item 120dp wide gets 180dp, and a 16:9 item
 * 160dp wide gets 90dp. Other layouts, such as RAIL_1_1 and ONFY, stay square.
 */
fun RailLayout.computeShowMoreHeight(itemWidth: Dp): Dp {
    return when (this) {
        RAIL_2_3 -> (itemWidth * 3) / 2
        RAIL_16_9 -> (itemWidth * 9) / 16
        RAIL_TALL_2_3 -> (itemWidth * 3) / 2
        RAIL_16_9_EDITO -> (itemWidth * 9) / 16
        RAIL_TALL_16_9 -> (itemWidth * 9) / 16
        RAIL_16_9_UNTITLED -> (itemWidth * 9) / 16
        else -> (itemWidth)
    }
}

@Composable
fun RailLayout.getGridVerticalArrangement(): Dp {
    return when (this) {
        RAIL_16_9 -> Gen8ThemeValues.dimens.gutter
        RAIL_TALL_16_9 -> Gen8ThemeValues.dimens.gutter
        else -> Gen8ThemeValues.dimens.mediumWidthBreakpoint
    }
}
