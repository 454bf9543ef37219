/*
 * Holds the connected-devices screen state as Compose state. On creation it starts collecting the
 * repository's device LiveData as a Flow in viewModelScope, and each emitted outcome replaces the
 * whole UI state. Readers go through uiState, so Compose recomposes when a new outcome arrives.
 * Device removal and notification display pass straight through to the two injected services, and
 * instances come from the companion factory using the application's session manager.
 */
package devices

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account2.NotificationHolder
import app.device.Device
import app.device.DeviceError
import app.model.ApiResult
import app.model.Outcome
import com.welvelia.android.gen8.core.Gen8Application
import device2.DeviceRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import notification.NotificationBuilder
import org.slf4j.LoggerFactory

class ConnectedDevicesViewModel(private val deviceDataService: DeviceRepository,
                                private val notificationDataService: NotificationHolder) : ViewModel() {

    /**
     * Reads the backing state on every access, so Compose tracks the read and callers get the
     * latest snapshot.
     */
    val uiState: DevicesUiState
        get() = devicesState.value

    /**
     * Starts as loading with no error and no devices until the first outcome arrives.
     */
    private val devicesState: MutableState<DevicesUiState> = mutableStateOf(
        DevicesUiState(isLoading = true, inError = false)
    )

    init {
        viewModelScope.launch {
            // Collection runs until viewModelScope is cancelled; devicesState is initialized above
            // this block, so the collector can write to it.
            deviceDataService.observeDevices().asFlow().collect(DevicesEmitter())
        }
    }

    /**
     * Calls the repository's deleteDevice for the given id and returns its outcome unchanged.
     */
    suspend fun checkDeviceStatus (deviceId : String) : Outcome<Boolean, ApiResult<DeviceError>> {
        return deviceDataService.deleteDevice(deviceId)
    }

    fun notifyDevice (notificationModel: NotificationBuilder){
        notificationDataService.show(notificationModel)
    }

    /**
     * A failure sets inError and leaves devices at its empty default, so any list shown before is
     * dropped.
     */
    private inner class DevicesEmitter : FlowCollector<Outcome<List<Device>, ApiResult<DeviceError>>> {
        override suspend fun emit(value: Outcome<List<Device>, ApiResult<DeviceError>>) {
            updateState(
                when (value) {
                    is Outcome.Success -> {
                        DevicesUiState(isLoading = false, inError = false, devices = value.value)
                    }
                    is Outcome.Failure -> {
                        DevicesUiState(isLoading = false, inError = true)
                    }
                }
            )        }
    }

    private fun updateState(state: DevicesUiState) {
        devicesState.value = state
    }

    internal companion object {
        private val logger = LoggerFactory.getLogger(ConnectedDevicesViewModel::class.java)

        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T: ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws if the creation extras lack the application, and the next line assumes it
                // is a Gen8Application; the result is cast unchecked to T whatever modelClass asks
                // for.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val component = (application as Gen8Application).sessionManager
                return ConnectedDevicesViewModel(
                    component.deviceRepository,
                    component.notificationHolder
                ) as T
            }
        }
    }
}
