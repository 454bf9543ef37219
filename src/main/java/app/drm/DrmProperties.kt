/*
 * Holds DRM system properties, each as a nullable string so any of them can be absent. Counts and
 * support flags, such as the number of open sessions, are also kept as text.
 */
package app.drm

/**
 * This is a plain class rather than a data class, so equality and toString come from Any.
 */
class DrmProperties(
    val vendor: String?,
    val version: String?,
    val description: String?,
    val algorithms: String?,
    val securityLevel: String?,
    val systemId: String?,
    val privacyMode: String?,
    val sessionSharing: String?,
    val usageReportingSupport: String?,
    val appId: String?,
    val origin: String?,
    val hdcpLevel: String?,
    val maxHdcpLevel: String?,
    val maxNumberOfSessions: String?,
    val numberOfOpenSessions: String?,
    val oemCryptoApiVersion: String?,
    val currentSRMVersion: String?,
    val srmUpdateSupport: String?,
    val resourceRatingTier: String?,
    val oemCryptoBuildInformation: String?,
    val atscMode: String?,
    val oemCryptoApiMinorVersion: String?,
    val analogOutputCapabilities: String?,
    val canDisableAnalogOutput: String?,
    val deviceUniqueId: String?,
    val provisioningUniqueId: String?,
    val serviceCertificate: String?,
    val provisioningServiceCertificate: String?,
)
