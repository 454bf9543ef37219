/*
 * Exception for offline license failures, optionally wrapping a cause.
 */
package drm2

class OfflineLicenseException : Exception {
    constructor() : super()
    constructor(cause: Exception) : super(cause)
}
