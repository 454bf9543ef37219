package services

import app.event.ServicesRepository
import app.lock.LockService

/**
 * The display lock of the services core, which keeps two SDK dialogs from showing at once. The
 * services core must be started first.
 */
object MonitoringProvider {
    fun getInstance(): LockService = ServicesRepository.requireInstance().groupLockManager
}
