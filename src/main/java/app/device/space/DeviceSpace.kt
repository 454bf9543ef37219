package app.device.space

/**
 * DeviceSpace
 *
 *
 * Info about the device space.
 *
 * @property usedSpaceMo       Actually used device space in Megabytes.
 * @property totalSpaceMo      Total device space in Megabytes.
 * @property percentUsedSpace  Percentage of total device space currently used.
 * @property totalDownloadSpaceMo  Total space available on the device's download partition in Megabytes.
 */
data class DeviceSpace(
        val usedSpaceMo: Double = 0.0,
        val totalSpaceMo: Double = 0.0,
        val percentUsedSpace: Int = 0,
        val totalDownloadSpaceMo: Double = 0.0)
