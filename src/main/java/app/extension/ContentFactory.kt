/*
 * Builds Content values with only id, title, images, image ratio and action set, and derives a
 * watching progress fraction and a screen format from a Content.
 */
package app.extension

import app.deeplink2.ScreenFormat
import app.deeplink2.toScreenFormat
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Image
import media.ContentType
import media.parseAspectRatio
import media.parseContentType

object ContentFactory {

    fun createContent(
        id: String,
        title: String,
        images: List<Image> = emptyList(),
        preferredImageRatio: String? = null,
        action: Action? = null,
    ): Content {
        // Arguments are positional, so their order must match the Content constructor; every field
        // beyond the five parameters is null or an empty list.
        return Content(
            id, title, null, null, null, images, action, preferredImageRatio,
            null, null, null, null, null, null, null, null, null, emptyList(),
            null, null, null, null, null, null, emptyList(), emptyList(),
            null, null, emptyList(), null, null, null, null,
        )
    }

    fun getContinueWatchingProgress(content: Content): Float? {
        val current = content.watchingOffset
        val total = content.duration
        // Progress exists only for continue-watching content that has both offset and duration;
        // for example 600 of 1200 gives 0.5.
        return if (parseContentType(content.type) == ContentType.CONTINUE_WATCHING && current != null && total != null) {
            current.toFloat() / total.toFloat()
        } else null
    }
}

fun Content.getImageRatio(): ScreenFormat {
    val ratio = preferredImageRatio
    return ratio?.let { parseAspectRatio(it) }.toScreenFormat()
}
