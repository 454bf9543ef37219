package upvr

import r7.RecordRepository

/**
 * Interface of the factory of the upvr record data services (npvr & rpvr)
 */
interface UpvrRecordFactory {

    /**
     * Clears state so the next getRecordRepository call picks a service again.
     */
    suspend fun reset()

    /**
     * Get configured [RecordRepository]
     * DataLayer
     * @return [RecordRepository] if one of the implementation is configured
     */
    suspend fun getRecordRepository(): RecordRepository?
}
