/*
 * UI-thread notices when the ad manager hands out or releases an IMA ads loader.
 */
package app.ads

import androidx.annotation.UiThread
import androidx.media3.exoplayer.source.ads.AdsLoader

interface AdsLoaderListener {
    @UiThread
    fun onAdsLoaderCreated(loader: AdsLoader)

    @UiThread
    fun onAdsLoaderReleased(loader: AdsLoader)
}
