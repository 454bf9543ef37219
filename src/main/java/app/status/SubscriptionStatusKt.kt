package app.status

/**
 * Parses a status string into SubscriptionStatus ignoring case, so "Suspended" gives SUSPENDED.
 */
fun String.toSubscriptionStatus(): SubscriptionStatus {
    return when {
        SubscriptionStatus.ACTIVE.stringValue.equals(this, ignoreCase = true) -> SubscriptionStatus.ACTIVE
        SubscriptionStatus.ACTIVATED.stringValue.equals(this, ignoreCase = true) -> SubscriptionStatus.ACTIVATED
        SubscriptionStatus.PENDING.stringValue.equals(this, ignoreCase = true) -> SubscriptionStatus.PENDING
        SubscriptionStatus.SUSPENDED.stringValue.equals(this, ignoreCase = true) -> SubscriptionStatus.SUSPENDED
        SubscriptionStatus.PROSPECT.stringValue.equals(this, ignoreCase = true) -> SubscriptionStatus.PROSPECT
        SubscriptionStatus.TERMINATED.stringValue.equals(this, ignoreCase = true) -> SubscriptionStatus.TERMINATED
        // This branch and the fallback give the same value, so "unknown" and an unlisted word such
        // as "closed" both map to UNKNOWN; no input makes the parse throw.
        SubscriptionStatus.UNKNOWN.stringValue.equals(this, ignoreCase = true) -> SubscriptionStatus.UNKNOWN
        else -> SubscriptionStatus.UNKNOWN
    }
}
