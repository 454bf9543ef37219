package config.api

import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import app.model.RatingPrompt
import app.model.Review
import app.model.TimeWindow
import com.dalrera.android.services.common.api.data.Status

/**
 * Interface that provides access to remote configuration values.
 *
 */
interface RemoteConfig {

    /**
     * Observe status of last refresh of remote config.
     *
     * @return Observable status
     */
    @UiThread
    fun observeStatus(): LiveData<Status>

    /**
     * Observe errors resulting from the call of [refresh].
     *
     * @return last error wrapped in a [LiveData] object
     */
    @UiThread
    fun observeErrors(): LiveData<TimeWindow>

    /**
     * Observe updates.
     *
     * @return last updates wrapped in a [LiveData] object
     */
    fun observeUpdates(): LiveData<RatingPrompt>

    /**
     * Adds a new listener on configuration content change.
     *
     * @param listener Listener to add
     */
    @AnyThread
    fun addListener(listener: Review)

    /**
     * Trigger the refresh of local configuration.
     */
    fun refresh()

    /**
     * Initialization state of remote config.
     *
     * @return Initialization state
     */
    fun isLoaded(): Boolean

    /**
     * Get config value of given key.
     *
     * @param key          Key
     * @param defaultValue Default value
     * @return Return value
     */
    @WorkerThread
    fun loadConfigurationValue(
        key: String,
        defaultValue: String? = null
    ): String?

    /**
     * Get config value of given key.
     *
     * @param key          Key
     * @param defaultValue Default value
     * @return Live data holding the config value
     */
    @UiThread
    fun getValue(
        key: String,
        defaultValue: String?
    ): LiveData<String>
}
