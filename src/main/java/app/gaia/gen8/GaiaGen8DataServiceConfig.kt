package app.gaia.gen8

/**
 * Settings for the Gen8 Gaia services. The search service reads seriesAndPackEnabled to choose
 * between the V2 and V3 suggestion and result endpoints.
 */
data class GaiaGen8DataServiceConfig(
    val app: String,
    val device: String,
    val endpointGaia: String,
    val endpointGaiaCdn: String,
    val wsUserAgent: String,

    val deviceId: String,

    val deviceName: String,

    /**
     * Specifies if stores:replay should be queried (default = true)
     */
    val storesReplayEnabled: Boolean = true,

    /**
     * Specifies if stores:svod should be queried (default = true)
     */
    val storesSvodEnabled: Boolean = true,

    /**
     * Specifies if stores:vod should be queried (default = true)
     */
    val storesVodEnabled: Boolean = true,

    /**
     * Specifies if the stores should query Adult contents (default = false)
     */
    val allowAdultStores: Boolean = false,

    /** Specifies if series and packs are enabled (default = false) */
    val seriesAndPackEnabled : Boolean = false

)
