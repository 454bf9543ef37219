/*
 * Immutable settings for the data service; adult content defaults to off.
 */
package app.parc.config

data class TviDataServiceConfig(
    val endpointTvi: String,
    val endPointTviOtp: String,
    val partnerId: String,
    val pdv: String,
    val allowAdultContent: Boolean = false
)
