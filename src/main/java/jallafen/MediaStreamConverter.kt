package jallafen

import com.dalrera.android.tv.v2.model.MediaStream
import mediacontent.MediaContent

/**
 *
 * This interface transform parameters used by the reporting tool to create a [mediacontent.MediaContent] object
 */
interface MediaStreamConverter {

    /**
     * Convert the given [mediaStream] to a [mediacontent.MediaContent] object.
     * If the given parameters don't hold the needed information, the function will return [mediacontent.MediaContent.Undetermined].
     */
    fun convert(mediaStream: MediaStream?): MediaContent
}
