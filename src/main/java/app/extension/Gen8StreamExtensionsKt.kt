/*
 * Decides whether a Gen8Stream can be played without DRM.
 */
package app.extension

import org.slf4j.LoggerFactory
import com.dalrera.android.tv.gen8.model.Gen8Stream

private val logger = LoggerFactory.getLogger("Gen8StreamExtension")

/**
 * Returns true only when the format is dash or mp4, the URL is non-empty and the drm is CLEAR. All
 * comparisons ignore case.
 */
fun Gen8Stream.isClearPlayable(): Boolean {
    if (format.run { !equals("dash", ignoreCase = true) &&
                           !equals("mp4", ignoreCase = true) }) return false
    if (url.isEmpty()) return false
    if (!drm.equals("CLEAR", ignoreCase = true)) return false
    return true
}
