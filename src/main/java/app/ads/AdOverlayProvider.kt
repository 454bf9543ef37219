/*
 * Gives the player's ad layer a lazily created FrameLayout to hold ad views, plus the overlay
 * views last passed to setAdOverlayInfos. getAdOverlayInfos builds a new immutable list from that
 * stored list on each call, marking every view as a control overlay. If nothing was set, or null
 * was set, it returns an empty list.
 */
package app.ads

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.AdViewProvider
import com.google.common.collect.ImmutableList

class AdOverlayProvider(context: Context) : AdViewProvider {
    companion object {
        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(AdOverlayProvider::class.java)
    }

    val overlayLayout: FrameLayout by lazy {
        FrameLayout(context)
    }

    private var adOverlayInfos: List<AdOverlayInfo>? = null

    fun setAdOverlayInfos(infos: List<AdOverlayInfo>?) {
        this.adOverlayInfos = infos
    }

    override fun getAdOverlayInfos(): MutableList<AdOverlayInfo> {
        val listBuilder = ImmutableList.Builder<AdOverlayInfo>()

        // Every overlay view is reported as a control overlay
        val overlayInfos = adOverlayInfos?.mapTo(ArrayList()) {
            // Only the view of each stored info is kept; whatever purpose it had is replaced by
            // PURPOSE_CONTROLS.
            AdOverlayInfo.Builder(it.view, AdOverlayInfo.PURPOSE_CONTROLS).build()
        }.orEmpty()
        overlayInfos.forEach { listBuilder.add(it) }

        return listBuilder.build()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getAdViewGroup(): ViewGroup {
        return overlayLayout
    }
}
