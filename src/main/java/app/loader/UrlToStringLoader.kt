package app.loader

import okhttp3.HttpUrl
import coil.request.Options

/**
 * Converts a [HttpUrl] model to its [String] form.
 */
class UrlToStringLoader : ModelLoader<HttpUrl, String> {

    /**
     * The string form is whatever toString of HttpUrl gives.
     */
    override fun convert(data: HttpUrl, options: Options): String = data.toString()

}
