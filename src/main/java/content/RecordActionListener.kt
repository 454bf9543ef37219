/*
 * Callbacks for deleting one record or clearing all records.
 */
package content

import com.dalrera.android.tv.record.model.Record

interface RecordActionListener {
    fun onRecordDelete(record: Record)
    fun onRecordClear()
}
