/*
 * Collects player diagnostics as labelled text lines. Each setter or notify call stores one value
 * under a fixed label, and both the panel and the report show the whole set. attach registers two
 * listeners that call back into this object, and detachFrom unregisters them. release drops only
 * the panel. Every write goes through one lock and then posts a refresh of the panel to the main
 * thread.
 */
package app.playback

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.tracks.model.MultiLingualTrack
import com.dalrera.android.tv.v2.model.MediaPlayerError
import player.exo.ExoMediaPlayer

/**
 * The diagnostics of the player screen: what the player reports while it plays (stream, renditions,
 * buffer, frames, errors, last events), shown in a panel of the quick settings and sent by e-mail
 * as a report.
 */
class PlaybackStats {

    /**
     * Maps each label to its text value. A LinkedHashMap keeps the lines in the order each label
     * was first set, and setting a label again replaces its value in place. For example, every
     * notify call overwrites the single "event" line.
     */
    private val values = LinkedHashMap<String, String>()
    /**
     * Bound to the main looper, so the TextView is touched only on the main thread, whatever
     * thread calls put.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var view: TextView? = null
    private var eventListener: PlayerEventListener? = null
    private var analyticsListener: PlayerAnalyticsListener? = null

    /**
     * A null value is shown as "-". The posted refresh reads view when it runs, so after release a
     * pending refresh changes nothing.
     */
    private fun put(key: String, value: Any?) {
        synchronized(values) { values[key] = value?.toString() ?: "-" }
        handler.post { view?.text = text() }
    }

    /**
     * Takes the same lock as put, so the joined text never sees a half-written map. It writes one
     * "label: value" line per entry, in map order.
     */
    private fun text(): String = synchronized(values) { values.entries.joinToString("\n") { "${it.key}: ${it.value}" } }

    /** The panel showing the diagnostics; null without a context. */
    fun createView(context: Context?): View? {
        // Without a context no panel is made, and the values are kept.
        context ?: return null
        // The first TextView is kept and returned by later calls, filled with the current text
        // each time.
        return (view ?: TextView(context).also { view = it }).apply { text = text() }
    }

    /** Starts following [player]: its playback events and its media analytics. */
    fun attach(player: ExoMediaPlayer) {
        // Removing the current listeners first keeps a second attach to the same player from
        // registering two pairs of listeners.
        detachFrom(player)
        eventListener = PlayerEventListener(this).also { player.addListener(it) }
        analyticsListener = PlayerAnalyticsListener(this).also { player.addAnalyticsListener(it) }
    }

    /**
     * Does nothing for a listener that was never registered. The fields are cleared so that a
     * later attach starts fresh.
     */
    fun detachFrom(player: ExoMediaPlayer) {
        eventListener?.let { player.removeListener(it) }
        analyticsListener?.let { player.removeAnalyticsListener(it) }
        eventListener = null
        analyticsListener = null
    }

    /** Drops the panel; the values stay for the report. */
    fun release() {
        view = null
    }

    /** The diagnostics as sent by e-mail. */
    fun buildReport(context: Context): String =
        "${context.packageName} ${context.packageManager.getPackageInfo(context.packageName, 0).versionName}\n${text()}"

    fun setVideoSize(width: Int, height: Int) = put("video", "${width}x$height")
    fun setMediaId(codecs: String?) = put("video codecs", codecs)
    fun setTitle(codecs: String?) = put("audio codecs", codecs)
    fun setDroppedFrames(droppedFrames: Int, elapsedMs: Long) = put("dropped frames", "$droppedFrames in $elapsedMs ms")
    fun setEndTime(startMs: Long, endMs: Long) = put("last chunk", "$startMs-$endMs ms")
    /**
     * Stores the wall-clock time of the call, in milliseconds, under "first frame".
     */
    fun resetStopTime() = put("first frame", System.currentTimeMillis())
    fun setBandwidth(bufferedMs: Long) = put("buffer", "$bufferedMs ms")
    fun setStartTime(startTime: Long) = put("start", startTime)
    fun setRenditions(subtitle: MultiLingualTrack?, audio: MultiLingualTrack?) =
        put("renditions", "audio=${audio?.technicalName} subtitles=${subtitle?.technicalName}")
    fun setRegion(title: String) = put("content", title)
    fun setState(state: String) = put("state", state)
    fun setNetworkName(sessionTag: String?) = put("drm", sessionTag)
    fun setIsp(token: String?) = put("load control", token)
    fun setCarrier(mediaId: String?) = put("stream type", mediaId)
    fun setDataSource(volume: String) = put("volume", volume)
    fun setHostName(host: String) = put("host", host)
    fun onSample(index: Int, startMs: Long, endMs: Long) = put("bandwidth", "$index: $startMs ms, $endMs bit/s")
    fun onError(mediaPlayerError: MediaPlayerError) = put("last error", "${mediaPlayerError.errorType} ${mediaPlayerError.code}")
    /**
     * All notify calls write the "event" label, so the panel and the report show only the latest
     * one.
     */
    fun notifyLoadRequested() = put("event", "load")
    fun notifyResume() = put("event", "ready")
    fun notifyComplete() = put("event", "ended")
    fun notifyRecover() = put("event", "loading changed")
    fun notifyStart() = put("event", "buffering")
    fun notifyStall() = put("event", "buffered")
    fun notifyPause() = put("event", "paused")
    fun notifyReset() = put("event", "resumed")
}
