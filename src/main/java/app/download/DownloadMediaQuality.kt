/*
 * Pairs a DownloadQuality with an optional parameter and a size in Mo set only by the secondary
 * constructor.
 */
package app.download

/**
 * Describe a quality for media download
 */
class DownloadMediaQuality(
    var quality: DownloadQuality,
    val parameter: DownloadQualityParameter? = null
) {

    /**
     * Stays -1 under the primary constructor, so such entries sort first when a list is ordered by
     * size.
     */
    var sizeInMo: Int = -1
        private set

    constructor(quality: DownloadQuality, sizeInMo: Int, parameter: DownloadQualityParameter?) : this(
        quality,
        parameter
    ) {
        this.sizeInMo = sizeInMo
    }

    override fun toString(): String {
        return "DownloadMediaQuality(quality=$quality, parameter=$parameter, sizeInMo=$sizeInMo)"
    }
}
