/*
 * Lists the reason codes carried by ProtectionStatus.ReasonCodeStatus.
 */
package app.protection

enum class ProtectionReason {
    BAD_PERIOD,
    DISABLE,
    TIME_PROTECTION,
    COUNT_PROTECTION,
    LOW_COUNT,
    NPS_LEVEL,
    NOT_REGISTERED
}
