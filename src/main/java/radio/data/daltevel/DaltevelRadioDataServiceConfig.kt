/*
 * Immutable pair of endpoint and user-agent strings for the radio data service.
 */
package radio.data.daltevel

data class DaltevelRadioDataServiceConfig(
        val endpointDaltevel: String,
        val wsUserAgent: String
)
