package app.offline.license

import app.network.cookie.DrmFactoryCallback

/**
 * Implementations supply the DRM data source factory and the media content converter used by
 * downloads.
 */
abstract class DownloadProvider {
    /**
     * [DrmFactoryCallback] used for downloads
     */
    public abstract val dataSourceFactory: DrmFactoryCallback

    /**
     * [MediaContentConverter] used for downloads (persistence)
     */
    public abstract val mediaContentConverter: MediaContentConverter

}
