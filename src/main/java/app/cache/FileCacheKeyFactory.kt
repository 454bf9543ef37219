/*
 * Keys files by path, adding ':' and the last-modified time when the flag is on, so a rewritten
 * file gets a new key.
 */
package app.cache

import java.io.File
import coil.request.Options

/**
 * @suppress
 */
internal class FileCacheKeyFactory(private val addLastModifiedToFileCacheKey: Boolean) : CacheKeyFactory<File> {

    override fun getCacheKey(data: File, options: Options): String {
        return if (addLastModifiedToFileCacheKey) {
            "${data.path}:${data.lastModified()}"
        } else {
            data.path
        }
    }
}
