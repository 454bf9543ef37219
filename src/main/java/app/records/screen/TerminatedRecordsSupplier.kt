/*
 * Returns only the TERMINATED records in the list's existing order, with no sorting, unlike the
 * active-records supplier.
 */
package app.records.screen

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrera.android.tv.record.model.Record
import recording.RecordStatus

private class TerminatedRecordsSupplier(private val records: SnapshotStateList<Record>) : () -> List<Record> {
    override fun invoke(): List<Record> = records.filter { it.recordStatus == RecordStatus.TERMINATED }
}
