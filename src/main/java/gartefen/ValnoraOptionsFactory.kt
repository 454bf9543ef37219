/*
 * Builds AnalyticsOptions from ValnoraConfig and ValnoraCallback. buildOptions supplies the user,
 * account, app, device and title settings and is used once for the plugin. buildMediaOptions
 * starts from a new base and adds stream details on each load. Metadata waiting is switched on
 * with "content.resource" pending, which is filled in later when a URL starts a new chain. The
 * callback is read on every build, so titles and ad state follow its current values.
 */
package gartefen

import android.content.Context
import com.dalrera.android.tv.v2.model.MediaStream
import media.player.PlaybackListener.MediaInfo2
import videoanalytics.AnalyticsOptions

class ValnoraOptionsFactory(
    context: Context,
    private val valnoraConfig: ValnoraConfig,
    private val valnoraCallback: ValnoraCallback
) {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(ValnoraOptionsFactory::class.java)
    }

    /**
     * Read once from resources, when the factory is constructed.
     */
    private val deviceCode = context.getString(R.string.valnora_device_code)

    fun buildOptions(): AnalyticsOptions {
        return AnalyticsOptions().apply {
            setUsername(valnoraCallback.userId)
            setAccountCode(valnoraConfig.accountCode)
            setAppName(valnoraConfig.appName)

            val version = valnoraConfig.appVersion
            setAppReleaseVersion(version)
            setDeviceCode(deviceCode)
            setWaitForMetadata(true)
            setPendingMetadata(setOf("content.resource"))
            // During an ad break no program title is sent. Otherwise customTitle wins over
            // defaultTitle; for example, a null custom title and a default of "News" gives "News".
            if (valnoraCallback.isAdBreak) {
                setContentProgram(null)
                setInAdBreak(true)
                setAdBreakNoTitle(true)
            } else {
                val title = valnoraCallback.customTitle ?: valnoraCallback.defaultTitle
                setContentProgram(title)
            }
        }
    }

    fun buildMediaOptions(mediaInfo: MediaInfo2): AnalyticsOptions {
        return buildOptions().apply {
            // A null stream skips every stream field, and only the DRM system setters below run.
            mediaInfo.stream?.let {
                // LIVE reports 0.0 without asking the callback; RADIO still asks for a duration.
                setContentDuration(when (it.type) {
                    MediaStream.ContentType.LIVE -> 0.0
                    else -> valnoraCallback.getDuration(it)
                })
                setContentCode(valnoraCallback.getContentCode(it))
                setContentIsLive(when (it.type) {
                    MediaStream.ContentType.LIVE -> true
                    MediaStream.ContentType.RADIO -> true
                    else -> false
                })
                setStreamTitle(valnoraCallback.getStreamTitle(it))
                setResourceTitle(valnoraCallback.getResourceTitle(it))
                setContentDrm(valnoraCallback.getDrmName(it))

                // Non-seekable media is always reported as "PREVIEW", whatever its type; a null
                // stream type gives null.
                setContentType(if (!mediaInfo.seekable) {
                    "PREVIEW"
                } else it.type?.let { streamType -> getStreamTypeName(streamType) })
                setStreamUrl(it.streamUri?.toString())
                setResourceHost(it.streamUri?.host)
                // The same name goes to both protocol fields; for example, DASH gives "DASH" for
                // each.
                setStreamingProtocol(getProtocolName(it.streamProtocol))
                setTransportProtocol(getProtocolName(it.streamProtocol))
            }

            // Any exception here is swallowed and the options stay as built so far; if the first
            // setter throws, the second never runs.
            try {
                setDrmSystem(mediaInfo.getDrmSystem())
                setContentDrmSystem(mediaInfo.getDrmSystem())
            } catch (any: Exception) { }
        }
    }
}
