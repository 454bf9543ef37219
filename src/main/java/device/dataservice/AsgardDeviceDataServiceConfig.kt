/*
 * Settings given to AsgardDeviceDataServiceImpl, which passes them on to AsgardDeviceWsProvider.
 */
package device.dataservice

data class AsgardDeviceDataServiceConfig(
    val endpointAsgard: String,
    val wsUserAgent: String
)
