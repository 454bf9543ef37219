package app.services.core

import androidx.lifecycle.LiveData
import com.dalrera.android.services.common.api.data.Status
import config.api.RemoteConfig
import services.TaggingProvider

/**
 * The remote configuration of the services core as the application screens read it: one value by
 * key, now or as it changes, and the remote status of the application.
 */
object RemoteConfigProvider {

    private val configuration: RemoteConfig
        get() = TaggingProvider.getInstance()

    fun get(): RemoteConfigProvider = this

    /**
     * Blocks while the configuration loads; call it off the main thread.
     */
    fun getString(key: String, defaultValue: String?): String? =
        configuration.loadConfigurationValue(key, defaultValue)

    fun getStringLiveData(key: String, defaultValue: String?): LiveData<String> =
        configuration.getValue(key, defaultValue)

    fun getStatusLiveData(): LiveData<Status> = configuration.observeStatus()

    /**
     * True once the remote configuration has been loaded.
     */
    val isEnabled: Boolean
        get() = configuration.isLoaded()

    /**
     * Drops the cached values: the configuration is loaded again.
     */
    fun clearCache() = configuration.refresh()
}
