/*
 * Extends the playback adapter with ad events, using a PlaybackFlags as its state. Ad-break start
 * and stop toggle that state's isMuted flag, so each transition notifies listeners once even when
 * fired repeatedly. Ad events reach only listeners implementing AdEventListener; others are
 * skipped. The open ad getters default to null, UNKNOWN or true for subclasses to override.
 */
package player.state

import app.flags.BaseFlags
import app.flags.PlaybackFlags

open class AdsPlayerAdapter<PlayerT>(player: PlayerT) :
    PlayerAdapter<PlayerT>(player = player) {

    enum class AdPosition { PRE, MID, POST, UNKNOWN }

    open val adPosition: AdPosition get() = AdPosition.UNKNOWN

    /**
     * The base constructor calls this to build state, so it runs before this class's own fields
     * are set and must not depend on them.
     */
    override fun createState(): BaseFlags = PlaybackFlags()

    @JvmOverloads
    open fun fireAdBreakStart(params: MutableMap<String, String> = HashMap()) {
        if (!adState.isMuted) {
            adState.isMuted = true
            for (i in eventListeners) (i as? AdEventListener)?.onAdBreakStart(params)
        }
    }

    @JvmOverloads
    open fun fireAdBreakStop(params: MutableMap<String, String> = HashMap()) {
        if (adState.isMuted) {
            adState.isMuted = false
            for (i in eventListeners) (i as? AdEventListener)?.onAdBreakStop(params)
        }
    }

    @JvmOverloads
    open fun fireManifest(params: MutableMap<String, String> = HashMap()) {
        for (i in eventListeners) (i as? AdEventListener)?.onManifest(params)
    }

    /**
     * The cast holds only while createState returns a PlaybackFlags; any other type makes this
     * throw ClassCastException.
     */
    val adState: PlaybackFlags
        get() = state as PlaybackFlags

    open fun fireQuartile(quartile: Int) {
        // Only quartiles 1 to 3 are sent, and only after join has set isLoading; fireQuartile(4)
        // does nothing.
        if (state.isLoading && quartile in 1..3) {
            for (i in eventListeners) (i as? AdEventListener)?.onAdQuartile(HashMap<String, String>().apply {
                put("quartile", quartile.toString())
            })
        }
    }

    open fun isAdSkippable(): Boolean? = null

    open fun isAdSkipped(): Boolean? = null

    open fun isAdEnabled(): Boolean = true

    open val adBreakIndex: Int? get() = null
    open val adPodSize: Int? get() = null
    open val adIndex: Int? get() = null
    open val adUrl: String? get() = null
    open val adTitle: String? get() = null
    open val adDuration: Int? get() = null
    open val adSystem: String? get() = null
    open val adCreativeId: String? get() = null
    open val adExtras: Map<String, List<Int>>? get() = null
    open val adBreaks: List<*>? get() = null

    interface AdEventListener : PlaybackEventListener {
        fun onManifest(params: MutableMap<String, String>)
        fun onAdBreakStart(params: MutableMap<String, String>)
        fun onAdQuartile(params: MutableMap<String, String>)
        fun onAdBreakStop(params: MutableMap<String, String>)
    }
}
