package app.network

/**
 * A data class containing the result of a get request as well as the max allowed caching time
 */
data class CacheControlData<T : Any> (
        val data: T,
        val cacheControlMaxAgeInSeconds: Int
) {

    /**
     * Computes the time at which the data shall not be considered valid anymore.
     * May be null in case no expiry data could have been computed from the cache-control.
     */
    val expiryTimeMillis: Long? get() = when {
        // 1000L keeps the multiplication in Long, avoiding Int overflow: 3600 s gives now +
        // 3,600,000 ms.
        this.cacheControlMaxAgeInSeconds > 0 -> System.currentTimeMillis() + this.cacheControlMaxAgeInSeconds * 1000L
        else -> null
    }
}
