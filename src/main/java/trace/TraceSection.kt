package trace

import androidx.media3.common.util.TraceUtil

/**
 * Marks a section of the DRM setup in the system trace.
 */
object TraceSection {
    @JvmStatic
    fun begin() = TraceUtil.beginSection("drm")

    @JvmStatic
    fun end() = TraceUtil.endSection()
}
