/*
 * Turns device storage data into display labels and fractions, and reads and writes the cleanup
 * and auto-update settings. All data comes from the injector, which the factory takes from the
 * application. Device space flows from the provider's LiveData through mapDeviceSpace to the
 * screen. Turning auto-update on or off also changes the download restrictions before the setting
 * is saved.
 */
package app.storage

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.map
import androidx.lifecycle.viewmodel.CreationExtras
import com.welvelia.android.gen8.core.Gen8Application
import app.glide.Ids
import core.R
import app.device.space.DeviceSpace
import app.download.DownloadRestrictions
import app.injector.Gen8Injector
import org.slf4j.LoggerFactory

class DeviceStorageViewModel(
    private val injector: Gen8Injector,
) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(DeviceStorageViewModel::class.java)

        private val FACTORY = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException if the extras carry no application, and
                // ClassCastException if the application is not a Gen8Application.
                val injector = checkNotNull(extras[APPLICATION_KEY])
                    .let { it as Gen8Application }
                    .injector

                return DeviceStorageViewModel(injector) as T
            }
        }

        fun getFactory(): ViewModelProvider.Factory {
            return FACTORY
        }

        /**
         * The download space is split out from the used space, so the two parts do not overlap.
         * Example: total 64000, used 40000 and downloads 8000 give a used fraction of 0.5, an app
         * fraction of 0.125, a used value of 31.25 and an available value of 23.4375.
         */
        private fun mapDeviceSpace(context: Context, deviceSpace: DeviceSpace): AppDeviceSpace {
            // This is a fraction from 0 to 1, not a percentage; with a zero total, the Double
            // division gives NaN or Infinity.
            val usedSpacePercent =
                (deviceSpace.usedSpaceMo - deviceSpace.totalDownloadSpaceMo) / deviceSpace.totalSpaceMo
            val appSpacePercent = deviceSpace.totalDownloadSpaceMo / deviceSpace.totalSpaceMo

            val usedSpace = (deviceSpace.usedSpaceMo - deviceSpace.totalDownloadSpaceMo) / 1024.0
            val usedSpaceLabel = context.getString(R.string.storage_used, usedSpace)

            // The app size is formatted here, to one decimal, using the default locale, while the
            // other two sizes are passed raw to their format strings.
            val appSpaceString = String.format("%.1f", deviceSpace.totalDownloadSpaceMo / 1024.0)
            val appSpaceLabel = context.getString(R.string.app_name)
                .let { appName ->
                    context.getString(R.string.storage_app_space, appName, appSpaceString)
                }

            val availableSpace = (deviceSpace.totalSpaceMo - deviceSpace.usedSpaceMo) / 1024.0
            val availableSpaceLabel = context.getString(R.string.storage_available, availableSpace)

            return AppDeviceSpace(
                usedSpacePercent = usedSpacePercent,
                usedSpaceLabel = usedSpaceLabel,
                appSpacePercent = appSpacePercent,
                appSpaceLabel = appSpaceLabel,
                availableSpaceLabel = availableSpaceLabel,
            )
        }
    }

    fun observeDeviceSpace(context: Context): LiveData<AppDeviceSpace> {
        // When there is no provider, this LiveData never gets a value, so the mapped LiveData
        // never emits.
        val liveData: LiveData<DeviceSpace> =
            injector.deviceSpaceProvider?.getDeviceSpace() ?: MutableLiveData()
        // The mapping runs again on each new DeviceSpace value, using the context passed in here.
        return liveData.map {
            mapDeviceSpace(context, it)
        }
    }

    fun observeCleanupEnabled(): LiveData<Boolean> {
        val preferences = injector.settingsProvider
        return preferences.observeSetting(Ids.CLEANUP_ENABLED)
    }

    fun observeAutoUpdateEnabled(): LiveData<Boolean> {
        val preferences = injector.settingsProvider
        return preferences.observeSetting(Ids.AUTO_UPDATE_ENABLED)
    }

    fun setCleanupEnabled(newValue: Boolean) {
        injector.settingsProvider.setSetting(Ids.CLEANUP_ENABLED, newValue)
    }

    /**
     * The restriction gets the opposite of the new value. If there is no download repository, only
     * the setting is saved.
     */
    fun setAutoUpdateEnabled(newValue: Boolean) {
        injector.downloadRepository?.updateRestrictions(
            DownloadRestrictions(!newValue)
        )

        injector.settingsProvider.setSetting(Ids.AUTO_UPDATE_ENABLED, newValue)
    }
}
