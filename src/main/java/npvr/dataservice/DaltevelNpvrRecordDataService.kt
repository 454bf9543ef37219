package npvr.dataservice

import record.RecordLogger

/**
 * Adds to RecordLogger a suspend check of whether the account has the network recorder (NPVR).
 */
interface DaltevelNpvrRecordDataService : RecordLogger {

    suspend fun isNpvr(): Boolean
}
