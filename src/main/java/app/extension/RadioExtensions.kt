/*
 * Converts a Radio into the forms the players need: Cast metadata with its title and logo, a
 * MediaStream for an unprotected DASH radio stream, and a Media3 MediaItem built from that stream.
 */
package app.extension

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import app.glide.StringResources
import com.dalrera.android.tv.radio.model.Radio
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import radio2.RadioMediaContent

fun Radio.toCastMetadata(): MediaMetadata {
    val mediaMetaData = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
    mediaMetaData.putString(MediaMetadata.KEY_TITLE, name)
    mediaMetaData.addImage(WebImage(Uri.parse(logoUrl)))
    return mediaMetaData
}

fun Radio.toMediaStream(): MediaStream = MediaStream.newBuilder()
    .setType(MediaStream.ContentType.RADIO)
    .setProtocol(MediaStream.StreamProtocol.DASH)
    .setProtection(MediaStream.StreamProtection.NONE)
    .setMediaContent(RadioMediaContent(id, name))
    .setUri(stream.url)
    .build()

fun Radio.toMediaItem(context: Context): MediaItem {
    // The subtitle wraps the app name in the radio subtitle resource.
    val subtitle = context.getString(
        StringResources.radio_subtitle,
        context.getString(StringResources.app_name)
    )

    // The title, URI and id come from the built stream, which is also attached as the item's tag.
    val stream = this.toMediaStream()

    return MediaItem.Builder()
        .setMediaMetadata(
            androidx.media3.common.MediaMetadata.Builder()
                .setTitle(stream.mediaContent?.title)
                .setArtworkUri(Uri.parse(this.logoUrl))
                .setArtist(subtitle)
                .build()
        )
        .setUri(stream.streamUri)
        .setTag(stream)
        .setMediaId(stream.mediaContent?.id ?: "")
        .build()
}
