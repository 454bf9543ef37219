package app.injector

import app.offline.license.DownloadTask
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient

class ConfigProviderAdapter(
    private val injector: AbstractGen8Injector,
) : DownloadTask() {

    /**
     * The download client is always built with caching turned off.
     */
    override val downloadContent: OkHttpClient
        get() = injector.createClient(withCache = false)

    /**
     * Unless one is assigned, the signed-in customer's token, sent in the CustomData of the licence
     * requests.
     */
    override var downloadId: String? = null
        get() = field ?: runBlocking { injector.authenticationDataService.getToken() }
}
