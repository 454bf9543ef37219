/*
 * Holds a device's ID, name and mutable deletion state, built from a value object that takes its
 * deletion state from the list entry with the same ID.
 */
package app.device

import app.model.asgard.AsgardDeviceIxreVo

data class Device(
    val deviceId: String,
    val deviceName: String,
    var deleteStatus: DeleteStatus?,
) {

    companion object DeviceFactory {
        fun fromIxreVo(deviceIxreVo: AsgardDeviceIxreVo, devices: List<Device>): Device {
            // lookup based on the ID in the model list
            val mayBeListModel = devices.firstOrNull { modelDevice -> modelDevice.deviceId == deviceIxreVo.deviceId }

            return Device(
                deviceId = deviceIxreVo.deviceId!!,
                deviceName = deviceIxreVo.deviceName ?: "",
                deleteStatus = mayBeListModel?.deleteStatus
            )
        }
    }
}
