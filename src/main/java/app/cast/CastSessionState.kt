/*
 * Reads and drives the current Cast session through the shared CastContext, looking the session up
 * afresh on each call instead of caching it. Each query answers false or null when there is no
 * shared context, session manager or current session, and the playback commands then do nothing.
 * UI labels are built as resource-backed text that includes the device's friendly name when one is
 * known.
 */
package app.cast

import androidx.annotation.UiThread
import app.glide.StringResources
import app.ui3.UiText
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import org.slf4j.LoggerFactory

object CastSessionState {
    private val LOG = LoggerFactory.getLogger(CastSessionState::class.java)

    fun hasConnectedSession(): Boolean {
        CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.let { session ->
            return session.isConnected
        }
        return false
    }

    /**
     * Buffering, playing and paused all count as active. A session without a media client, or in
     * any other state, gives false.
     */
    fun isMediaActive(): Boolean {
        CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.let { session ->
            return session.remoteMediaClient?.let { mediaClient ->
                mediaClient.isBuffering || mediaClient.isPlaying || mediaClient.isPaused
            } ?: false
        }
        return false
    }

    fun getCastDeviceName(): String? {
        CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.let { session ->
            session.castDevice?.let { device ->
                return device.friendlyName
            }
        }
        return null
    }

    /**
     * When a name is known, for example "Living Room", this yields the CONNECTING_TO_DEVICE
     * resource formatted with that name. Otherwise it yields the name-less CONNECTING_TO resource.
     */
    fun getCastDeviceLabel(): UiText {
        getCastDeviceName()?.let {
            return UiText.ResourceValue(StringResources.CONNECTING_TO_DEVICE, it)
        }
        return UiText.ResourceValue(StringResources.CONNECTING_TO)
    }

    /**
     * Makes the same choice as getCastDeviceLabel, but uses the connected-state resources.
     */
    fun getCastDeviceStatusLabel(): UiText {
        getCastDeviceName()?.let {
            return UiText.ResourceValue(StringResources.CONNECTED_TO_DEVICE, it)
        }
        return UiText.ResourceValue(StringResources.CONNECTED_TO)
    }

    fun getRemoteMediaClient(): RemoteMediaClient? {
        CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.let { session ->
            return session.remoteMediaClient
        }
        return null
    }

    /**
     * Reads the id from the contentMetadata object inside the loaded media's custom data. Any
     * exception from the JSON lookups, such as a missing key, yields null.
     */
    fun getContentId(): String? {
        return CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.let { session ->
            session.remoteMediaClient?.let { mediaClient ->
                return mediaClient.mediaInfo?.customData?.let { customData ->
                    try {
                        customData.getJSONObject("contentMetadata")?.getString("id")
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }
    }

    @UiThread
    fun isConnectedToCast(): Boolean {
        return CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.isConnected == true
    }

    @UiThread
    fun isConnecting(): Boolean {
        return CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.isConnecting == true
    }

    @UiThread
    fun isConnectingOrConnected(): Boolean {
        // run is called on the nullable session itself, so a null session makes both checks false
        // rather than skipping the block.
        return CastContext.getSharedInstance()?.sessionManager?.currentCastSession.run {
            this?.isConnecting == true || this?.isConnected == true
        }
    }

    fun pausePlayback() {
        CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.remoteMediaClient?.pause()
    }

    fun resumePlayback() {
        CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.remoteMediaClient?.play()
    }
}
