/*
 * Enumerates subscription states with their wire strings, UNKNOWN included for unrecognised input.
 */
package app.status

enum class SubscriptionStatus(val stringValue: String) {
    ACTIVE("ACTIVE"),
    ACTIVATED("ACTIVATED"),
    PENDING("PENDING"),
    SUSPENDED("SUSPENDED"),
    PROSPECT("PROSPECT"),
    TERMINATED("TERMINATED"),
    UNKNOWN("UNKNOWN")
}
