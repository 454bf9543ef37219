package services

import app.event.ServicesRepository
import config.api.RemoteConfig

/**
 * The remote configuration of the services core, for the SDKs that read it. The services core
 * must be started first.
 */
object TaggingProvider {
    fun getInstance(): RemoteConfig = ServicesRepository.requireInstance().remoteConfig
}
