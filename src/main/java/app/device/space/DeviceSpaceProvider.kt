package app.device.space

import androidx.lifecycle.LiveData

/**
 * DeviceSpaceProvider
 *
 * To get the device storage capacity and consumption in LiveData.
 *
 * @see DeviceSpace
 */
interface DeviceSpaceProvider {

    /**
     * Access the device space info.
     *
     * @return LiveData delivering the current DeviceSpace.
     */
    fun getDeviceSpace(): LiveData<DeviceSpace>
}
