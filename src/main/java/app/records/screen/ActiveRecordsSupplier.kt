/*
 * Returns every record whose status is not TERMINATED, sorted by begin timestamp ascending, and
 * re-reads the snapshot list on each call.
 */
package app.records.screen

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrera.android.tv.record.model.Record
import recording.RecordStatus

private class ActiveRecordsSupplier(private val records: SnapshotStateList<Record>) : () -> List<Record> {
    override fun invoke(): List<Record> = records.filter { it.recordStatus != RecordStatus.TERMINATED }.sortedBy { it.beginTimestamp }
}
