package app.cache

import coil.request.Options

/**
 * A factory that generates cache keys for data of type [T].
 */
fun interface CacheKeyFactory<T : Any> {
    /**
     * Data values that produce the same key share one cache entry.
     */
    fun getCacheKey(data: T, options: Options): String
}
