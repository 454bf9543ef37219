package npvr.dataservice

import n7.RecordLogger

/**
 * Adds to RecordLogger a suspend check of whether adult content may be shown.
 */
interface DaltevelNpvrRecordDataService : RecordLogger {

    suspend fun isAdultContentAllowed(): Boolean
}
