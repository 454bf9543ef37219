package app.loader

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.annotation.DrawableRes
import coil.request.Options

/**
 * Converts drawable resource ids into android.resource [Uri]s.
 */
class DrawableResourceLoader : ModelLoader<Any, Any?> {

    override fun convert(data: Any, options: Options): Any? {
        // Throws ClassCastException when data is not a Number; other number types are narrowed by
        // toInt.
        return toUri((data as Number).toInt(), options)
    }

    /**
     * Returns an android.resource Uri for the given id, or null if the id names no resource.
     */
    fun toUri(@DrawableRes data: Int, options: Options): Uri? {
        if (!isResourceValid(data, options.context)) {
            return null
        }
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + options.context.packageName + "/" + data)
    }

    /**
     * An unknown id throws NotFoundException, which becomes false instead of propagating.
     */
    private fun isResourceValid(@DrawableRes data: Int, context: Context): Boolean = try {
        context.resources.getResourceEntryName(data) != null
    } catch (e: Resources.NotFoundException) {
        false
    }

}
