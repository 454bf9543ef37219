package app.epg.service

/**
 * Configuration of the live data service.
 */
data class LiveDataServiceConfig(

    // Application name
    val app: String,

    // Device type
    val device: String,

    // Daltevel base URL
    val endpointDaltevel: String,

    // CDN base URL
    val endpointCdn: String,

    // Asgard base URL
    val endpointAsgard: String,

    // User agent to use for WS calls
    val wsUserAgent: String,

    // Set to true to show the favorite thematic (default is false)
    val showFavoriteThematic: Boolean = false,

    // Set to true to allow adult content (default is false)
    val allowAdultContent: Boolean = false,

    // Validity duration of a failure (milli-seconds)
    val failureDurationValidity: Long = 7200000L,

    // Optional revision id
    val revisionId: String? = null,

    // Device id
    val deviceId: String,

    // Device name
    val deviceName: String
)
