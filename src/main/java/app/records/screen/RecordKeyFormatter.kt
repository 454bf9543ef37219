/*
 * Builds keys as index-recordingId, so index 2 with recordingId 57 gives "2-57".
 */
package app.records.screen

import com.dalrera.android.tv.record.model.Record

internal class RecordKeyFormatter(private val records: List<Record>) : (Int) -> String {
    override fun invoke(index: Int) = "$index-${records[index].recordingId}"
}
