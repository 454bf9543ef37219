/*
 * Callbacks for selecting a record or asking for records to refresh.
 */
package content

import com.dalrera.android.tv.record.model.Record

interface RecordListener {
    fun onRecordSelected(record: Record)
    fun onRecordRefresh()
}
