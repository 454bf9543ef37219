package app.event

import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.lock.StateListener
import app.model.RatingPrompt
import app.model.Review
import app.model.TimeWindow
import com.dalrera.android.services.common.api.data.Status
import app.model.SettingEntry2
import config.SdkConfig
import config.api.ConfigUpdateListener
import config.api.RemoteConfig
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The remote configuration of the application: the configuration values, application status and
 * poll thresholds received by the last init-app call and kept in the usage database, with the
 * given defaults for the values the service does not send. Values pushed by a technical alert are
 * stored with them.
 */
class PollStatusRepository(
    private val settings: SdkConfig,
    private val repositories: ServicesRepository,
    private val defaults: Map<String, String>?
) : RemoteConfig, ConfigUpdateListener {

    @Volatile
    private var loaded = false

    private val reviews = CopyOnWriteArrayList<Review>()

    /**
     * Reloads the configuration when the application was updated to another major or minor
     * version.
     */
    val stateListener: StateListener = object : StateListener {
        override fun onVersionChanged(isMajorMinorChanged: Boolean) {
            if (isMajorMinorChanged) {
                refresh()
            }
        }
    }

    private val database get() = repositories.sunDatabaseRepository.databaseLiveData

    @UiThread
    override fun observeStatus(): LiveData<Status> =
        database.switchMap { it.appInitDao.getAppStatusLiveData() }

    @UiThread
    override fun observeErrors(): LiveData<TimeWindow> = repositories.apiRepository.getState()

    override fun observeUpdates(): LiveData<RatingPrompt> =
        database.switchMap { db -> db.appInitDao.getPollsLiveData().map { RatingPrompt(it.nps, it.redirectToStore) } }

    @AnyThread
    override fun addListener(listener: Review) {
        reviews.add(listener)
    }

    /**
     * Reads the stored configuration again; it counts as loaded once an init-app answer is stored.
     */
    override fun refresh() {
        settings.appExecutors.diskIo().execute {
            loaded = repositories.sunDatabaseRepository.database.appInitDao.getServerResponse() != null
        }
    }

    override fun isLoaded(): Boolean = loaded

    @WorkerThread
    override fun loadConfigurationValue(key: String, defaultValue: String?): String? =
        repositories.sunDatabaseRepository.database.appInitDao.getConfigurationValue(key)
            ?: defaults?.get(key) ?: defaultValue

    @Suppress("UNCHECKED_CAST")
    @UiThread
    override fun getValue(key: String, defaultValue: String?): LiveData<String> =
        database.switchMap { db ->
            db.appInitDao.getConfigurationValueLiveData(key).map { it ?: defaults?.get(key) ?: defaultValue }
        } as LiveData<String>

    /**
     * Stores the values of a push key/value update, under the configuration name "pushKeyValue".
     */
    override fun onUpdate(configuration: Map<String, String?>) {
        settings.appExecutors.diskIo().execute {
            repositories.sunDatabaseRepository.database.appInitDao.insertAll(
                *configuration.map { SettingEntry2("pushKeyValue", it.key, it.value) }.toTypedArray()
            )
        }
    }
}
