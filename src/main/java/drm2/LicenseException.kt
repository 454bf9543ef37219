package drm2

/**
 * Raised when a licence or its entitlement token cannot be obtained.
 */
open class LicenseException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
