package app.bitrate

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The network settings shared by the player's HTTP clients.
 */
object NetworkClientConfig {

    /**
     * Applies the player's timeouts to [builder].
     */
    fun configure(builder: OkHttpClient.Builder): OkHttpClient.Builder =
        builder.connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
}
