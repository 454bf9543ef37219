/*
 * Gives store screens the same grid metrics as rails. A null store, or one whose type is "Replay"
 * in any letter case, is treated like RAIL_16_9, and every other store like RAIL_2_3.
 */
package app.extension

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.model2.RailLayout
import app.model2.RailLayout.RAIL_16_9
import app.model2.RailLayout.RAIL_2_3
import com.dalrera.android.tv.gen8.model.Store
import ui.theme.computeAnimationItemWidth
import ui.theme.Gen8Sizes

@Composable
fun Store?.computeItemWidth(availableWidth: Dp): Dp {
    val nbItemsPerLine = this.getNbItemsPerLine(availableWidth)
    return computeAnimationItemWidth(
        screenWidth = availableWidth,
        chipCount = nbItemsPerLine
    )
}

/**
 * These counts match the RAIL_2_3 entries (3, 5, 5) and the RAIL_16_9 entries (2, 4, 4) of
 * RailLayout.getNbItemsPerLine at the same breakpoints.
 */
fun Store?.getNbItemsPerLine(availableWidth: Dp): Int {
    return if (availableWidth < Gen8Sizes.compactWidthBreakpoint) {

        if (this != null && !"Replay".equals(this.type, true)) {
            3
        } else {
            2
        }
    } else if (availableWidth < Gen8Sizes.mediumWidthBreakpoint) {

        if (this != null && !"Replay".equals(this.type, true)) {
            5
        } else {
            4
        }
    } else {

        if (this != null && !"Replay".equals(this.type, true)) {
            5
        } else {
            4
        }
    }
}

fun Store?.getItemRailType(): RailLayout {
    return if (this != null && !"Replay".equals(this.type, true)) {
        RAIL_2_3
    } else {
        RAIL_16_9
    }
}

/**
 * A non-Replay item 120dp wide gives 180dp, and a Replay or null store item 160dp wide gives 90dp.
 */
fun Store?.computeShowMoreHeight(itemWidth: Dp): Dp {
    return if (this != null && !"Replay".equals(this.type, true)) {
        (itemWidth * 3) / 2
    } else {
        (itemWidth * 9) / 16
    }
}

/**
 * Returns the small 1:1 image URL of the store.
 */
fun Store.getFormattedPrice(context : Context) : String {

    // A missing URL becomes an empty string rather than null.
    return this.images.getImageUrl(context, ScreenFormat.FORMAT_1_1, ImageHeight.SMALL).orEmpty()
}
