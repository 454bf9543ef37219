/*
 * Builds a Media3 MediaItem.Builder from a MediaStream, carrying the title, the URI, an ID and the
 * stream itself.
 */
package app.media.format

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Convert `this` instance of [MediaStream] to [MediaItem.Builder].
 *
 * @return [MediaItem.Builder]
 */
fun MediaStream.toMediaItem(): MediaItem.Builder {
    // The stream is set as tag so players can read it back. The ID falls back to an empty string.
    return MediaItem.Builder()
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(this.mediaContent?.title)
                .build()
        )
        .setUri(this.streamUri)
        .setTag(this)
        .setMediaId(this.mediaContent?.id ?: "")
}
