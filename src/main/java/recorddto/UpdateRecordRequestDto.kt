/*
 * Carries new times, margins and title for the recording named by recordingId.
 */
package recorddto

data class UpdateRecordRequestDto(
    val recordingId: String,
    val beginTimestamp: Long,
    val endTimestamp: Long,
    val title: String?,
    val endMargin: Long,
    val beginMargin: Long
)
