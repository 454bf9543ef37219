/*
 * Maps an image aspect ratio to a rail layout: a null ratio falls back to 2:3, banners use 16:9
 * and logos share 1:1.
 */
package app.extension

import app.model2.RailLayout
import media.AspectRatio

fun AspectRatio?.toRailSpotType(): RailLayout {
    return when (this) {
        null -> RailLayout.RAIL_2_3
        AspectRatio.RATIO_16_9 -> RailLayout.RAIL_16_9
        AspectRatio.RATIO_2_3 -> RailLayout.RAIL_2_3
        AspectRatio.RATIO_1_1, AspectRatio.RATIO_LOGO -> RailLayout.RAIL_1_1
        AspectRatio.RATIO_BANNER -> RailLayout.RAIL_16_9
    }
}

/**
 * The mapping above for callers that pass the ratio as argument.
 */
object RailRatioMapper {
    fun toRailSpotType(ratio: AspectRatio?): RailLayout = ratio.toRailSpotType()
}
