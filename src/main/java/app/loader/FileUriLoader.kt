package app.loader

import android.net.Uri
import coil.request.Options
import java.io.File

/**
 * Converts [Uri]s that use the "file" scheme or no scheme and have an absolute path into [File]s.
 */
internal class FileUriLoader : ModelLoader<Uri, File> {

    override fun convert(data: Uri, options: Options): File? {
        if (!data.isFileUri()) {
            return null
        }

        // Drop the scheme; a file uri hands its decoded path, without query or fragment, to File.
        val strippedData: Uri = if (data.scheme != null) {
            // Only the scheme is cleared; the decoded path of this uri is what File receives.
            data.buildUpon().scheme(null).build()
        } else {
            data
        }

        return if (data.scheme != null) File(strippedData.path!!) else File(strippedData.toString())
    }

    private fun Uri.isFileUri(): Boolean {
        if (scheme == "file" && pathSegments.firstOrNull() == "android_asset") return false

        val path = this.path
        // Accepts only a file or missing scheme with an absolute path; a null path counts as empty
        // and fails.
        return (scheme == null || scheme == "file") && (path ?: "").startsWith('/')
                && pathSegments.firstOrNull() != null
    }

}
