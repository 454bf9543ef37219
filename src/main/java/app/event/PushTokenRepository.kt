/*
 * Keeps push configuration rows in the encrypted database, one per connector name, and exposes
 * them to the rest of the SDK. The public update methods run on the disk-IO executor and pass the
 * work to private helpers. Each helper reads the current row inside one transaction, or a default
 * built from the current system notification state, changes one field and inserts the row back.
 * Reads and push id changes use a connector fixed at construction from HMS availability, while
 * client tokens carry their own connector. A listener set from outside is told when a client token
 * or the system-enabled flag actually changes.
 */
package app.event

import androidx.annotation.AnyThread
import androidx.annotation.RestrictTo
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.database2.IdentityDao
import app.model.PushConfiguration
import app.push.PushProvider
import app.repository.SunRepository
import com.dalrera.android.services.core.internal.data.DbPushConfiguration
import config.SdkConfig
import config.api.PushRepository
import org.slf4j.LoggerFactory

class PushTokenRepository(
    private val settings: SdkConfig,
    private val sunDatabaseRepository: SunDatabaseRepository
) : PushRepository {

    companion object {
        private val LOG = LoggerFactory.getLogger(PushTokenRepository::class.java)

        private const val HMS = "hms"
        private const val FIREBASE = "firebase"
    }

    /**
     * Fixed for the lifetime of the object: hms when HMS mobile services are available, otherwise
     * firebase.
     */
    private val pushConnectorName: String =
        if (settings.xmsInjector.mobileServices.isHmsAvailable) HMS else FIREBASE

    private var listener: SunRepository? = null

    fun setListener(listener: SunRepository?) {
        this.listener = listener
    }

    @WorkerThread
    private fun notifyListener(dao: IdentityDao, notificationEnabled: Boolean) {
        // The DAO returns a count of changed rows. Zero means the stored flag already matched, so
        // the listener is not called.
        if (dao.updatePushConfigSystemEnabled(notificationEnabled) > 0) {
            listener?.onPushChanged()
        }
    }

    @UiThread
    override fun observeConfiguration(): LiveData<PushConfiguration> {
        val dbDatabase = sunDatabaseRepository.databaseLiveData
        val result: MediatorLiveData<PushConfiguration> = MediatorLiveData()
        // The database opens asynchronously, so the mediator waits for the first non-null
        // database. It then drops that source and follows the DAO's live summary, and it does not
        // forward null summaries.
        result.addSource(dbDatabase) {
            if (it != null) {
                result.removeSource(dbDatabase)
                val dbPushConfiguration = it.pushConfigurationDao.observePushConfigurationSummary(pushConnectorName)
                result.addSource(dbPushConfiguration) {
                    if (it != null) {
                        result.value = it
                    }
                }
            }
        }
        return result
    }

    @AnyThread
    override fun updateClientToken(tokenType: PushProvider, token: String) {
        // Any provider other than PushProvider.HMS is stored under the firebase connector.
        val connector = if (tokenType == PushProvider.HMS) HMS else FIREBASE
        settings.appExecutors.diskIo().execute {
            saveClientToken(token, connector)
        }
    }

    @AnyThread
    override fun updatePushId(pushId: String?) {
        settings.appExecutors.diskIo().execute { saveClientToken(pushId) }
    }

    @WorkerThread
    override fun getPushModel(): PushConfiguration {
        val pushModel = sunDatabaseRepository.database.pushConfigurationDao.getPushConfigurationSummary(pushConnectorName)
        // With no stored row, a default is built and returned but not saved.
        return pushModel ?: toPushModel(createDefaultConfiguration(pushConnectorName))
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    fun getPushConfiguration(): DbPushConfiguration {
        return getConfiguration(pushConnectorName)
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun refreshNotificationStatus() {
        settings.appExecutors.diskIo().execute(UpdateSystemNotificationsEnabled())
    }


    @AnyThread
    fun clearPushId(pushId: String) {
        settings.appExecutors.diskIo().execute(ClearPushIdTask(pushId))
    }

    /**
     * Overload for push ids, stored under the connector fixed at construction.
     */
    private fun saveClientToken(pushId: String?) {
        val database = sunDatabaseRepository.database
        try {
            // Read and write share one transaction. Failures are logged and not rethrown.
            database.runInTransaction(Runnable { savePushId(database.pushConfigurationDao, pushId) })
        } catch (e: Exception) {
            LOG.error("Failed to save push id", e)
        }
    }

    @WorkerThread
    private fun savePushId(dao: IdentityDao, pushId: String?) {
        // Overwrites pushId even with null and inserts even when the value is unchanged. The
        // listener is not notified on this path.
        val result = getConfiguration(pushConnectorName)
        result.pushId = pushId

        dao.insertPushConfiguration(result)
    }

    /**
     * Overload for client tokens; the connector comes from the caller rather than from
     * pushConnectorName.
     */
    private fun saveClientToken(token: String, connectorName: String) {
        val database = sunDatabaseRepository.database
        try {
            database.runInTransaction(Runnable { saveClientToken(database.pushConfigurationDao, token, connectorName) })
        } catch (e: Exception) {
            LOG.error("Failed to save client token for connector {}", connectorName, e)
        }
    }

    @WorkerThread
    private fun saveClientToken(dao: IdentityDao, clientToken: String, connectorName: String) {
        // Example: a stored token abc and an incoming abc write nothing and send no notification.
        // An incoming def writes def and notifies the listener, still inside the caller's
        // transaction.
        var result: DbPushConfiguration? = getConfiguration(connectorName)

        // Remove from result if does not need to be updated
        if (clientToken == result?.clientToken) {
            result = null
        }

        if (result != null) {
            result.clientToken = clientToken
            dao.insertPushConfiguration(result)

            // Notify listener
            listener?.onPushChanged()

        }
    }

    @AnyThread
    private fun toPushModel(dbPushConfiguration: DbPushConfiguration): PushConfiguration {
        val pushModel = PushConfiguration()
        pushModel.pushToken = dbPushConfiguration.clientToken
        pushModel.pushConnector = dbPushConfiguration.connectorIdentifier
        pushModel.isSystemEnabled = dbPushConfiguration.systemNotificationEnabled
        return pushModel
    }

    @WorkerThread
    private fun createDefaultConfiguration(connectorName: String): DbPushConfiguration {
        // Client token and push id start as null. The system flag reflects
        // NotificationManagerCompat at the moment the default is built.
        val dbPushConfiguration = DbPushConfiguration(connectorName)
        dbPushConfiguration.clientToken = null
        dbPushConfiguration.pushId = null

        // System notification enabled
        dbPushConfiguration.systemNotificationEnabled = NotificationManagerCompat.from(settings.context).areNotificationsEnabled()

        return dbPushConfiguration
    }


    @WorkerThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    private fun getConfiguration(connectorName: String): DbPushConfiguration {
        val result = sunDatabaseRepository.database
                .pushConfigurationDao
                .getPushConfiguration(connectorName)

        // A missing row falls back to a fresh default, so callers always get a non-null
        // configuration they can edit and insert.
        return result ?: createDefaultConfiguration(connectorName)
    }

    private inner class UpdateSystemNotificationsEnabled : Runnable {

        override fun run() {
            // Read before the transaction starts, so only the DAO update and the listener call run
            // inside it.
            val enabled = NotificationManagerCompat.from(settings.context).areNotificationsEnabled()
            val database = sunDatabaseRepository.database
            try {
                database.runInTransaction(Runnable { notifyListener(database.pushConfigurationDao, enabled) })
            } catch (e: Exception) {
                LOG.error("Failed to save notification status", e)
            }
        }
    }

    private inner class ClearPushIdTask internal constructor(private val pushId: String) : Runnable {

        override fun run() {
            val database = sunDatabaseRepository.database
            try {
                database.runInTransaction(Runnable { clearPushId(database.pushConfigurationDao, pushId) })
            } catch (e: Exception) {
                LOG.error("Failed to clear push id", e)
            }
        }
    }

    @WorkerThread
    private fun clearPushId(dao: IdentityDao, pushId: String) {
        // Clears only when the stored push id equals the given one, so a request carrying an older
        // id leaves a different stored id untouched.
        var result: DbPushConfiguration? = getConfiguration(pushConnectorName)

        // Remove from result if does not need to be updated
        if (pushId != result?.pushId) {
            result = null
        }

        if (result != null) {
            result.pushId = null
            dao.insertPushConfiguration(result)
        }
    }
}
