package gartefen

import android.content.Context
import com.dalrera.android.tv.v2.model.MediaStream
import media.player.PlaybackListener.MediaInfo2

/**
 * Builds the option sets for the plugin; media options always start from the base set made by
 * buildOptions.
 */
class ValnoraOptionsFactory(
    context: Context,
    private val valnoraConfig: ValnoraConfig,
    private val valnoraCallback: ValnoraCallback
) {

    companion object {
        private val logger = vn.b_2.i(ValnoraOptionsFactory::class.java)
    }

    /**
     * Read once at construction, so the Context is not kept.
     */
    private val deviceCode = context.getString(R.string.valnora_device_code)

    fun buildOptions(): jd.a_2 {
        return jd.a_2().apply {
            p2(valnoraCallback.userId)
            N1(valnoraConfig.accountCode)
            O1(valnoraConfig.appName)

            val version = valnoraConfig.appVersion
            P1(version)
            k2(deviceCode)
            r2(true)
            m2(setOf("content.resource"))
            // During an ad break no title is passed and two extra flags are set to true.
            if (valnoraCallback.isAdBreak) {
                q2(null)
                l2(true)
                o2(true)
            } else {
                // customTitle wins; defaultTitle is used only when customTitle is null.
                val title = valnoraCallback.customTitle ?: valnoraCallback.defaultTitle
                q2(title)
            }
        }
    }

    fun buildMediaOptions(mediaInfo: MediaInfo2): jd.a_2 {
        return buildOptions().apply {
            mediaInfo.stream?.let {
                // Live streams report 0.0 here instead of asking the callback for a duration.
                d2(when (it.type) {
                    MediaStream.ContentType.LIVE -> 0.0
                    else -> valnoraCallback.getDuration(it)
                })
                e2(valnoraCallback.getContentCode(it))
                f2(when (it.type) {
                    MediaStream.ContentType.LIVE -> true
                    MediaStream.ContentType.RADIO -> true
                    else -> false
                })
                i2(valnoraCallback.getStreamTitle(it))
                R1(valnoraCallback.getResourceTitle(it))
                n2(valnoraCallback.getDrmName(it))

                // A non-seekable stream is labelled PREVIEW whatever its content type.
                j2(if (!mediaInfo.seekable) {
                    "PREVIEW"
                } else it.type?.let { streamType -> getStreamTypeName(streamType) })
                Y1(it.streamUri?.toString())
                Z1(it.streamUri?.host)
                h2(getProtocolName(it.streamProtocol))
                a2(getProtocolName(it.streamProtocol))
            }

            // Any exception while reading the DRM system is swallowed, so the options are still
            // returned.
            try {
                c2(mediaInfo.getDrmSystem())
                b2(mediaInfo.getDrmSystem())
            } catch (any: Exception) { }
        }
    }
}
