/*
 * Chooses which of a media item's images the Cast framework displays. The choice depends on how
 * many images the metadata carries and, when there are three, on the hint's type. Missing
 * metadata, no images, or any other image count falls back to the base picker.
 */
package app.cast

import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.ImagePicker
import com.google.android.gms.common.images.WebImage
import org.slf4j.LoggerFactory

class CastImagePicker : ImagePicker() {
    override fun onPickImage(mediaMetadata: MediaMetadata?, hints: ImageHints): WebImage? {
        if ((mediaMetadata == null) || !mediaMetadata.hasImages()) {
            return super.onPickImage(mediaMetadata, hints)
        }

        val images = mediaMetadata.images
        // With one image the first is used, and with two the second. With three, a hint type of 0
        // takes the first image and every other type takes the third. Zero or four or more images
        // go to the base picker.
        return when (images.size) {
            1 -> images[0]
            2 -> images[1]
            3 -> {
                when (hints.type) {
                    0 -> {
                        images[0]
                    }
                    4 -> {
                        images[2]
                    }
                    else -> {
                        images[2]
                    }
                }
            }
            else -> return super.onPickImage(mediaMetadata, hints)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(CastImagePicker::class.java)
    }
}
