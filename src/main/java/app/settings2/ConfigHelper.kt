package app.settings2

import androidx.annotation.RestrictTo
import config.SdkConfig
import okhttp3.OkHttpClient

object ConfigHelper {

    /**
     * Every argument is ignored, so calling this leaves the config, key map and list exactly as
     * passed.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @JvmStatic
    fun initialize(dalreraApplicationSettings: SdkConfig, enabled: Boolean, keyMap: HashMap<String, CharArray>, list: List<String>?) {
        // No configuration is applied here.
    }

    /**
     * Returns the provided builder, or a new one when none is provided.
     * @param builder an optional client builder.
     * @return a client builder.
     */
    @JvmStatic
    fun configure(builder: OkHttpClient.Builder?) : OkHttpClient.Builder {

        // Never returns null, so callers need no null check on the result.
        return builder ?: OkHttpClient.Builder()

    }
}
