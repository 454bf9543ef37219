package app.loader

import android.net.Uri
import coil.request.Options

/**
 * Converts [String] models into [Uri] models.
 */
internal class StringToUriLoader : ModelLoader<String, Uri> {

    /**
     * Uri.parse does no validation, so any string gives a Uri.
     */
    override fun convert(data: String, options: Options): Uri = Uri.parse(data)

}
