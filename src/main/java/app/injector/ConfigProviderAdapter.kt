package app.injector

import app.offline.license.DownloadTask
import okhttp3.OkHttpClient

class ConfigProviderAdapter(
    private val injector: AbstractGen8Injector,
) : DownloadTask() {

    /**
     * The download client is always built with caching turned off.
     */
    override val downloadContent: OkHttpClient
        get() = injector.createApi(withCache = false)
}
