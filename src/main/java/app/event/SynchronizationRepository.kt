package app.event

import androidx.annotation.WorkerThread
import app.sun.remote.SunRepositoryImpl
import com.dalrera.android.services.common.api.data.Identity
import com.dalrera.android.services.core.internal.data.db.DbIdentity
import config.SdkConfig
import config.api.IdentityRepository

/**
 * Keeps the application identity of the signed-in user in the usage database, and asks the usage
 * service to update its identities when it changes.
 */
class SynchronizationRepository(
    private val settings: SdkConfig,
    private val sunDatabaseRepository: SunDatabaseRepository
) : IdentityRepository {

    @Volatile
    private var api: SunRepositoryImpl? = null

    internal fun attachApi(api: SunRepositoryImpl) {
        this.api = api
    }

    /**
     * Replaces the stored application identity; null removes it. Runs on the IO executor.
     */
    override fun setIdentity(identity: Identity?) {
        settings.appExecutors.diskIo().execute {
            val database = sunDatabaseRepository.database
            database.runInTransaction {
                database.pushConfigurationDao.deleteIdentitiesByCategory(Identity.CATEGORY_APPLICATION)
                identity?.let { database.pushConfigurationDao.insertIdentities(DbIdentity(it)) }
            }
            api?.updateIdentities()
        }
    }

    @WorkerThread
    override fun loadApplicationIdentityList(): List<Identity> =
        sunDatabaseRepository.database.pushConfigurationDao.getAllIdentities()
}
