/*
 * Holds storage labels and usage fractions, ready for display.
 */
package app.storage

data class AppDeviceSpace(
    val usedSpaceLabel: String,
    val usedSpacePercent: Double,
    val appSpaceLabel: String,
    val appSpacePercent: Double,
    val availableSpaceLabel: String,
)
