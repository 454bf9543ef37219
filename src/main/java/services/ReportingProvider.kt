package services

import app.event.ServicesRepository
import config.api.ReportObserver

/**
 * The event repository of the services core, for the SDKs that report through it. The services
 * core must be started first.
 */
object ReportingProvider {
    fun getInstance(): ReportObserver = ServicesRepository.requireInstance().eventRepository
}
