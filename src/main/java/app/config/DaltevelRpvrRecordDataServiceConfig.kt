/*
 * Carries app, device, endpoint and user-agent values for a record service.
 */
package app.config

data class DaltevelRpvrRecordDataServiceConfig(
    val app: String,
    val device: String,
    val endpointDaltevel: String,
    val wsUserAgent: String
)
