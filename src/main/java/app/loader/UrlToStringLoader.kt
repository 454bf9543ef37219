package app.loader

import okhttp3.HttpUrl as v_2
import coil.request.Options as m_2

/**
 * Converts a [v_2] model to its [String] form.
 */
class UrlToStringLoader : ModelLoader<v_2, String> {

    /**
     * The string form is whatever toString of v_2 gives.
     */
    override fun convert(data: v_2, options: m_2): String = data.toString()

}
