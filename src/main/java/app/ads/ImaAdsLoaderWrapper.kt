/*
 * Adapts an ImaAdsLoader to the Media3 AdsLoader interface by passing every call straight to the
 * wrapped loader, unchanged. Callers can treat it as a plain AdsLoader and still reach two
 * IMA-only features: the ad display container and skipping an ad. The ads media source drives the
 * calls. It sets a player, starts loading with the ad tag and view provider, reports how each ad
 * prepared, and stops when the source goes away. release ends the wrapped loader's use.
 */
package app.ads

import androidx.media3.common.AdViewProvider
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import java.io.IOException

class ImaAdsLoaderWrapper(private val imaAdsLoader: ImaAdsLoader) : AdsLoader {
    companion object {
        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(ImaAdsLoaderWrapper::class.java)
    }

    /**
     * Returns the container IMA renders ads into; it can be null, for example before ads have been
     * requested.
     */
    fun getAdDisplayContainer(): AdDisplayContainer? {
        return imaAdsLoader.adDisplayContainer
    }

    /**
     * Asks the IMA loader to skip the ad that is playing now.
     */
    fun skipAd() {
        imaAdsLoader.skipAd()
    }

    @UnstableApi
    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {
        imaAdsLoader.handlePrepareComplete(adsMediaSource, adGroupIndex, adIndexInAdGroup)
    }

    @UnstableApi
    override fun handlePrepareError(
        adsMediaSource: AdsMediaSource,
        adGroupIndex: Int,
        adIndexInAdGroup: Int,
        exception: IOException
    ) {
        imaAdsLoader.handlePrepareError(adsMediaSource, adGroupIndex, adIndexInAdGroup, exception)
    }

    override fun release() {
        imaAdsLoader.release()
    }

    /**
     * Passing null detaches the wrapped loader from any player.
     */
    override fun setPlayer(player: Player?) {
        imaAdsLoader.setPlayer(player)
    }

    @UnstableApi
    override fun setSupportedContentTypes(vararg contentTypes: Int) {
        // The spread operator hands the vararg array on as separate arguments, so the wrapped
        // loader gets the same list of content types.
        imaAdsLoader.setSupportedContentTypes(*contentTypes)
    }

    @UnstableApi
    override fun start(
        adsMediaSource: AdsMediaSource,
        adTagDataSpec: DataSpec,
        adsId: Any,
        adViewProvider: AdViewProvider,
        eventListener: AdsLoader.EventListener
    ) {
        // The ads id, view provider and listener go to IMA unchanged; the view provider supplies
        // the view group and overlays that IMA draws into.
        imaAdsLoader.start(adsMediaSource, adTagDataSpec, adsId, adViewProvider, eventListener)
    }

    @UnstableApi
    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {
        imaAdsLoader.stop(adsMediaSource, eventListener)
    }
}
