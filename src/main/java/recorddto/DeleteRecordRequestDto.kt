/*
 * Wraps the record to delete and derives the key that identifies it.
 */
package recorddto

import com.dalrera.android.tv.record.model.Record

data class DeleteRecordRequestDto(
    val record: Record,
    val programStartTs: Long = 0L,
    val programEndTs: Long = 0L
) {
    val recordKey: String get() {
        // For example, recordingId r1 with occurrenceId o2 gives r1*o2.
        return if (record.occurrenceId != null) {
            "${record.recordingId}*${record.occurrenceId}"
        } else {
            record.recordingId
        }
    }
}
