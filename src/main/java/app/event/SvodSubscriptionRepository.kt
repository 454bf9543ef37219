package app.event

import androidx.annotation.WorkerThread
import app.model.FlagRecord
import config.SdkConfig

/**
 * The advertising id of the device for the usage reports. It is read from the platform only
 * when its collection is enabled in the usage database (the GAdId record), and never when the
 * user has limited ad tracking.
 */
class SvodSubscriptionRepository(
    private val settings: SdkConfig,
    private val sunDatabaseRepository: SunDatabaseRepository
) : AdIdRepository {

    override val adId: String?
        @WorkerThread
        get() {
            val flags = sunDatabaseRepository.database.appInitDao.getGAdId() ?: FlagRecord()
            if (!flags.firstFlag) {
                return null
            }
            return try {
                settings.xmsInjector.store.getAdvertisingInfo().takeIf { !it.limitAdTrackingEnabled }?.id
            } catch (e: Exception) {
                null
            }
        }
}
