package app.network.cookie

import androidx.media3.exoplayer.source.MediaSource
import com.dalrera.android.tv.v2.model.MediaStream
import okhttp3.OkHttpClient

/**
 * Returning a source from createStreamSource overrides the default DASH source. Throwing
 * MediaSourceException makes the caller build its own DASH source.
 */
abstract class MediaSourceFactoryCallback {

    @Throws(MediaSourceException::class)
    abstract fun createStreamSource(stream: MediaStream): MediaSource

    /**
     * OkHttp is used unless a subclass overrides this.
     */
    open fun getHttpStack(): HttpStack = HttpStack.OK_HTTP

    abstract fun getHttpClientBuilder(): OkHttpClient.Builder

    abstract fun getUserAgent(): String

    /**
     * Returns the target offset from the live edge, in milliseconds,
     * set on the live configuration of built DASH media items.
     */
    abstract fun getTargetOffsetMs(): Long

    enum class HttpStack {
        /**
         * Uses `OkHttp` client as a network stack.
         */
        OK_HTTP,

        /**
         * Uses the Cronet networking engine as a network stack.
         */
        CRONET,

        /**
         * Uses `URLConnection` as a network stack.
         */
        NATIVE
    }

    class MediaSourceException : Exception()
}
