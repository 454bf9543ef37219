/*
 * Caches a device list fetched through AsgardDeviceWsProvider and publishes it through LiveData.
 * observeDevices starts a background fetch and returns the current LiveData. Each fetch either
 * replaces the cache and posts a copy of it, or posts the failure. deleteDevice marks the matching
 * device DELETING, then SUCCESS or ERROR once the remote call returns, posting after each change
 * and then fetching again. unregister clears the cache and swaps in a new LiveData, so observers
 * of the old instance get nothing further until they call observeDevices again.
 */
package device.dataservice

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.device.DeleteStatus
import app.device.Device
import app.device.DeviceError
import app.device.ws.AsgardDeviceWsProvider
import app.model.ApiResult
import app.model.Outcome
import device2.DeviceRepository
import device2.SessionRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class AsgardDeviceDataServiceImpl(config: AsgardDeviceDataServiceConfig, callback: SessionRepository) :
    DeviceRepository {

    companion object {
        private val LOG = LoggerFactory.getLogger(AsgardDeviceDataServiceImpl::class.java)
    }

    private val repository = AsgardDeviceWsProvider(config, callback)

    /**
     * Last fetched list; deleteDevice searches it and mutates its entries in place.
     */
    private var devices: List<Device> = ArrayList()

    private var devicesLiveData = MutableLiveData<Outcome<List<Device>, ApiResult<DeviceError>>>()

    override suspend fun unregister() {
        devices = ArrayList()
        devicesLiveData = MutableLiveData()
    }

    private fun postDevices() {
        // Each post is a fresh list, but the Device objects inside are shared, so a deleteStatus
        // change shows up in the next post.
        devicesLiveData.postValue(Outcome.Success(ArrayList(devices)))
    }

    private fun updateDevices() {
        // Runs in a new IO scope tied to no lifecycle, so the fetch completes after the caller
        // returns and may overlap with other fetches.
        CoroutineScope(Dispatchers.IO).launch {
            val outcome = repository.getDevices()
            when (outcome) {
                is Outcome.Success -> {
                    // The previous list is handed to Device.fromIxreVo along with each fetched
                    // entry.
                    devices = outcome.value.map { Device.fromIxreVo(it, devices) }
                    postDevices()
                }
                is Outcome.Failure -> {
                    // The cached list is left as it was; only the error is posted.
                    devicesLiveData.postValue(Outcome.Failure(outcome.error))
                }
            }
        }
    }

    override suspend fun deleteDevice(deviceId: String): Outcome<Boolean, ApiResult<DeviceError>> {
        // The device found before the call is the one whose status is tracked, even if the list is replaced meanwhile.
        val device = devices.firstOrNull { it.deviceId == deviceId }
        device?.let {
            it.deleteStatus = DeleteStatus.DELETING
        }
        // Publishes the DELETING state before the remote call, which may take a while.
        postDevices()
        return when (val outcome = repository.deleteDevice(deviceId)) {
            is Outcome.Success -> {
                device?.let {
                    it.deleteStatus = DeleteStatus.SUCCESS
                }
                postDevices()
                // A fresh fetch runs on success and failure alike, so the list reflects the server
                // afterwards.
                updateDevices()
                Outcome.Success(true)
            }
            is Outcome.Failure -> {
                device?.let {
                    it.deleteStatus = DeleteStatus.ERROR
                }
                postDevices()
                updateDevices()
                Outcome.Failure(outcome.error)
            }
        }
    }

    override fun observeDevices(): LiveData<Outcome<List<Device>, ApiResult<DeviceError>>> {
        updateDevices()
        return devicesLiveData
    }
}
