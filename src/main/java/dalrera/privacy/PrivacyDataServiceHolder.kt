/*
 * Creates one privacy repository on first read from the already built PrivacyManager singleton,
 * then returns that same object.
 */
package dalrera.privacy

import androidx.annotation.AnyThread
import privacy.PrivacySessionService
import privacy.consent.PrivacyRepository

/**
 * Holds the lazily created privacy data service.
 */
object PrivacyDataServiceHolder {

    private var service: PrivacySessionService? = null

    /**
     * Synchronized so concurrent first reads build just one.
     */
    @get:AnyThread
    @get:Synchronized
    val dataService: PrivacySessionService get() = service
        ?: PrivacyRepository(PrivacyManager.getInstance(), PrivacyRepository.RepositoryType.PRIVACY, PrivacyManager.getInstance().configurationRepository)
            .also { service = it }
}
