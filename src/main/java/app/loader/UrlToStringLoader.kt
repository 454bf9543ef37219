package app.loader

import okhttp3.HttpUrl
import coil.request.Options as m_2

/**
 * Converts a [HttpUrl] model to its [String] form.
 */
class UrlToStringLoader : ModelLoader<HttpUrl, String> {

    /**
     * The string form is whatever toString of HttpUrl gives.
     */
    override fun convert(data: HttpUrl, options: m_2): String = data.toString()

}
