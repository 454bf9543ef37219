/*
 * Maps a nullable AspectRatio to a ScreenFormat; null falls back to 2:3, and banner to 16:9.
 */
package app.deeplink2

import media.AspectRatio

fun AspectRatio?.toScreenFormat() = when (this) {
    null,
    AspectRatio.RATIO_2_3 -> ScreenFormat.FORMAT_2_3
    AspectRatio.RATIO_16_9 -> ScreenFormat.FORMAT_16_9
    AspectRatio.RATIO_1_1,
    AspectRatio.RATIO_LOGO -> ScreenFormat.FORMAT_1_1
    AspectRatio.RATIO_BANNER -> ScreenFormat.FORMAT_16_9
}
