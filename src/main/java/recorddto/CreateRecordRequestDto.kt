/*
 * Holds the channel, times, margins, recurrence and title needed to create a record.
 */
package recorddto

import recording.RecordRecurrence

data class CreateRecordRequestDto(
    val epgId: String,
    val diffusionId: String?,
    val beginTimestamp: Long,
    val endTimestamp: Long,
    val recurrenceType: RecordRecurrence?,
    val title: String?,
    val endMargin: Long,
    val beginMargin: Long,
    val programStartTs: Long,
    val programEndTs: Long
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    internal var started = false
}
