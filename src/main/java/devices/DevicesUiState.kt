/*
 * Immutable snapshot of the devices screen: loading and error flags plus the device list.
 */
package devices

import app.device.Device

data class DevicesUiState(
        val isLoading: Boolean = false,
        val inError: Boolean = false,
        val devices : List<Device> = emptyList()
)
