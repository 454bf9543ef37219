/*
 * Rewrites an android.resource uri of the form package/type/name into package/id by looking the
 * name up in that package's resources. Uris of any other shape yield null, and a name that matches
 * no resource throws.
 */
package app.loader

import android.content.ContentResolver
import android.net.Uri
import coil.request.Options

/**
 * Converts android.resource [Uri]s that name a resource by type and name into ones that use its id.
 */
class ResourceUriLoader : ModelLoader<Uri, Uri> {

    override fun convert(data: Uri, options: Options): Uri? {
        if (!data.isAndroidResourceUri()) return null

        val packageName = data.authority ?: ""
        val res = options.context.packageManager.getResourcesForApplication(packageName)

        val type = data.pathSegments[0]
        val name = data.pathSegments[1]
        // getIdentifier returns 0 when nothing matches, which is why zero is treated as failure
        // below.
        val id = res.getIdentifier(name, type, packageName)

        return if (id != 0) {
            Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + '/' + id)
        } else throw IllegalStateException("Invalid android.resource URI: $data")
    }

    private fun Uri.isAndroidResourceUri(): Boolean {
        return scheme == ContentResolver.SCHEME_ANDROID_RESOURCE
                && !authority.isNullOrBlank()
                && pathSegments.size == 2
    }
}
