package app.recordupdate

/**
 * Told by the record update sheet that the user asked to see the records.
 */
interface RecordUpdateListener {
    fun onShowRecords()
}
