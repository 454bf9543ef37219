package app.loader

import android.net.Uri
import coil.request.Options as m_2

/**
 * Converts [String] models into [Uri] models.
 */
internal class StringToUriLoader : ModelLoader<String, Uri> {

    /**
     * Uri.parse does no validation, so any string gives a Uri.
     */
    override fun convert(data: String, options: m_2): Uri = Uri.parse(data)

}
