package app.offline.license

/**
 * Configuration parameters to be used to obtain licenses for encrypted contents.
 */
data class ExoMediaLicenseConfig(
    var isTablet: Boolean = false,
    var userAgent: String,
    var widevineLicenseUrl: String,
    var customDataDeviceId: String,
    var customDataDeviceName: String,
    var prefetchLicenseBeforeExpiration: Boolean = false
)
