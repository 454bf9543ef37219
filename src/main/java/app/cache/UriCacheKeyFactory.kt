package app.cache

import android.content.ContentResolver
import android.net.Uri
import image.ConfigurationUtils
import coil.request.Options

/**
 * A [CacheKeyFactory] that generates keys for [Uri] data.
 *
 * Map 'android.resource' Uris to also include the configuration. This allows a single resource
 * with different configurations to be cached separately.
 */
internal class UriCacheKeyFactory : CacheKeyFactory<Uri> {
    override fun getCacheKey(data: Uri, options: Options): String {
        // Resources can differ by configuration, so the configuration key is appended; other Uris
        // use their plain string form.
        if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            return "$data-${ConfigurationUtils.configurationKey(options.context.resources.configuration)}"
        }
        return data.toString()
    }
}
