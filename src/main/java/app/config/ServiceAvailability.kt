package app.config

import records.RecordLogger

/**
 * An availability check that also extends RecordLogger.
 */
interface ServiceAvailability : RecordLogger {
    /**
     * This suspends, so callers must call it from a coroutine.
     */
    suspend fun isAvailable(): Boolean
}
