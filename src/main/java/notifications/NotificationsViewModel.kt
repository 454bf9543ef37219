/*
 * Holds a Compose-observable notifications flag that starts as true. Each systemEnabled value from
 * the push configuration LiveData then overwrites it, collected in viewModelScope for the
 * ViewModel's lifetime. Callers can set the flag directly, but the next configuration emission
 * replaces it. cancelNotifications forwards only a non-null context to
 * GaiaContentWsProvider.cancelAll.
 */
package notifications

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.alert.GaiaContentWsProvider
import app.model.PushConfiguration
import app.event.ServicesRepository
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class NotificationsViewModel: ViewModel() {

    companion object {
        private val logger = LoggerFactory.getLogger(NotificationsViewModel::class.java)
    }

    /**
     * Backed by Compose state so readers of isNotificationsEnabled recompose on change. The value
     * true shows until the first configuration arrives.
     */
    private val notificationsEnabled = mutableStateOf(true)

    val isNotificationsEnabled: Boolean
        get() = notificationsEnabled.value

    fun cancelNotifications(context: Context?) {
        // A null context makes this call do nothing.
        if (context != null) {
            GaiaContentWsProvider.cancelAll(context)
        }
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        notificationsEnabled.value = enabled
    }

    private fun loadLivePushConfig() : LiveData<PushConfiguration> {
        val audienceReporter = ServicesRepository.requireInstance().pushTokenRepository
        return audienceReporter.observeConfiguration()
    }

    init {
        // Keep the switch state in sync with the stored push configuration
        viewModelScope.launch {
            // asFlow observes the LiveData on the main thread, and collection stops when
            // viewModelScope is cancelled.
            loadLivePushConfig().asFlow().collect { liveData ->
                setNotificationsEnabled(liveData.systemEnabled)
            }
        }
    }
}
