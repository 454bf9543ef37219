/*
 * Exposes one flag, whether the maximum number of devices is reached, which is stored in the cache
 * provider's ready state rather than in the ViewModel. Every read and write goes straight to the
 * provider. The companion factory builds it from the session manager's cache provider.
 */
package devices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.settings.Gen8CacheProvider
import com.welvelia.android.gen8.core.Gen8Application
import org.slf4j.LoggerFactory

class MaxDevicesViewModel(private val cacheProvider : Gen8CacheProvider): ViewModel() {
        /**
         * The getter maps to isReady and the setter to setReady, with no local copy.
         */
        var isMaxDeviceReached: Boolean
        get() = cacheProvider.isReady()
        set(maxDeviceReached) {
            cacheProvider.setReady(maxDeviceReached)
        }
        internal companion object {
            private val logger = LoggerFactory.getLogger(MaxDevicesViewModel::class.java)

            @Suppress("UNCHECKED_CAST")
            val factory = object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    // Throws if the creation extras lack the application; the cast assumes
                    // Gen8Application, and the instance is returned as T unchecked.
                    val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                    val sessionManager = (application as Gen8Application).sessionManager
                    return MaxDevicesViewModel(sessionManager.cacheProvider) as T

                }
            }
    }
}
