/*
 * Keeps per-recording local state in its own table, keyed by recording id, which holds whether
 * deleting the recording was proposed.
 */
package app.recording.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.dalrera.android.tv.record.model.Record

@Entity(tableName = "record_local_data_entity")
data class RecordLocalDataEntity constructor(
    @PrimaryKey
    @ColumnInfo(name = "recording_id")
    val recordingId: String,
    @ColumnInfo(name = "was_delete_proposed")
    var wasDeleteProposed: Boolean,
) {
    /**
     * Builds the row for a record with wasDeleteProposed false; that field is a var, so it can be
     * changed on the instance later.
     */
    constructor(record: Record) : this(
        recordingId = record.recordingId,
        wasDeleteProposed = false,
    )
}
