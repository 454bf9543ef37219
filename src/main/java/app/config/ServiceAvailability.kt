/*
 * Adds a suspending availability check to the RecordLogger contract.
 */
package app.config

import record.RecordLogger

interface ServiceAvailability : RecordLogger {
    suspend fun isAvailable(): Boolean
}
