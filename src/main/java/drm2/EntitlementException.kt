/*
 * Exception carrying only a message, for entitlement failures.
 */
package drm2

class EntitlementException(message: String) : Exception(message)
