package manualrecord.ui

import com.dalrera.android.tv.record.model.Record

/**
 * Listener for record events
 */
fun interface RecordListener {

    /**
     * Receives the affected Record; the interface defines no other callback.
     */
    fun onRecord(record: Record)
}
