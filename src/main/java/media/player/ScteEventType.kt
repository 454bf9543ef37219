/*
 * Kinds of SCTE event held in ScteEvent.type; most start values have a matching end value.
 */
package media.player

/**
 * SCTE event type
 *
 */
enum class ScteEventType {
    PROGRAM_RUNOVER_UNPLANNED,
    BREAK_START,
    BREAK_END,
    PROVIDER_ADVERTISEMENT_START,
    PROVIDER_ADVERTISEMENT_END,
    PROVIDER_PLACEMENT_OPPORTUNITY_START,
    PROVIDER_PLACEMENT_OPPORTUNITY_END,
    NOT_MANAGED
}
