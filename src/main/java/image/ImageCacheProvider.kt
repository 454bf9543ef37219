/*
 * Lazily builds one Cache2 in an image_cache folder under the context's cache directory and reuses
 * it; @Synchronized keeps concurrent first calls from building two caches.
 */
package image

import android.content.Context
import cache.Cache2
import files.FileUtils

object ImageCacheProvider {

    private var cache: Cache2? = null

    @Synchronized
    fun getImageCache(context: Context): Cache2 {
        return cache ?: Cache2.Builder()
                .directory(FileUtils.resolve(context.cacheDirectory(), "image_cache"))
                .build().also {
                    cache = it
                }
    }
}
