package app.download

/**
 * Model that describe [DownloadItem] quality state
 */
enum class DownloadQuality {
    /**
     * LOADING is never assigned by reduceToKeyQualities, which sets only the other three.
     */
    LOADING,
    /**
     * Minimum quality allowed for this [DownloadMediaStream]
     */
    MINIMUM,

    /**
     * Medium quality allowed for this [DownloadMediaStream]
     */
    STANDARD,

    /**
     * Maximum quality allowed for this [DownloadMediaStream]
     */
    MAXIMUM
}
