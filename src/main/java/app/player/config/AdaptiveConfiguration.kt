/*
 * Groups named tuning values for adaptive quality switching, with durations in milliseconds and
 * two fractions, and exposes one shared default.
 */
package app.player.config

data class AdaptiveConfiguration(
    val name: String,
    val minDurationForQualityIncreaseMs: Int = 5000,
    val maxDurationForQualityDecreaseMs: Int = 25000,
    val minDurationToRetainAfterDiscardMs: Int = 5000,
    val maxWidthToDiscard: Int = 1279,
    val maxHeightToDiscard: Int = 719,
    val bandwidthFraction: Float = 0.75f,
    val bufferedFractionToLiveEdgeForQualityIncrease: Float = 0.75f,
) {
    companion object {
        /**
         * Built once with every default, so each getDefault call returns this same immutable
         * instance, and copy() gives variants.
         */
        private val DEFAULT_CONFIGURATION = AdaptiveConfiguration("adaptive_conf_default")
        fun getDefault() = DEFAULT_CONFIGURATION
    }
}
