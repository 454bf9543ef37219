/*
 * Declares device access: observing the device list as LiveData outcomes, unregistering, and
 * deleting one device by id.
 */
package device2

import androidx.lifecycle.LiveData
import app.device.Device
import app.device.DeviceError
import app.model.ApiResult
import app.model.Outcome

interface DeviceRepository {

    fun observeDevices(): LiveData<Outcome<List<Device>, ApiResult<DeviceError>>>

    suspend fun unregister()

    suspend fun deleteDevice(deviceId: String): Outcome<Boolean, ApiResult<DeviceError>>
}
