package cdn

/**
 * What a CDN-backed repository needs to refresh its cache and read a value from it.
 */
interface CdnCacheUpdater {

    fun syncMoreInfo()

    /**
     * May block; run it off the main thread.
     */
    fun getValue(path: String, defaultValue: String): String
}
