/*
 * Turns ad SDK callbacks into analytics events sent to the ReportObserver. The web-service type
 * string is chosen by whether adLoaderConfig.maagicVersion is ReplayAdsVersion.V2. An ad error is
 * reported with result 1 and the error type and code. A LOADED event for the first ad of a pod
 * reports a pod description, plus a load-success event (result 0) when the pod index is 0. A click
 * is reported as a user action carrying the creative ad ID. setAdContentId should be called before
 * ads load, or pod events carry an empty key.
 */
package analytics.reporting

import android.content.Context
import app.ads.AdLoaderConfig
import app.ads.ReplayAdsVersion
import com.dalrera.android.services.common.api.data.Event
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import config.api.ReportObserver
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import player.exo.AdStrings

class AdEventReporter(
    private val context: Context,
    private val adLoaderConfig: AdLoaderConfig,
    private val eventRepository: ReportObserver
) : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    companion object {
        private val log: Logger = LoggerFactory.getLogger(AdEventReporter::class.java)
    }

    /**
     * Stays null until setAdContentId is called; LOADED reports then use an empty string as key.
     */
    private var adContentId: String? = null

    fun setAdContentId(adContentId: String?) {
        this.adContentId = adContentId
    }

    /**
     * Result 1 marks a failed ad load, in contrast to the result 0 sent for pod index 0 in
     * onAdEvent.
     */
    override fun onAdError(adErrorEvent: AdErrorEvent) {
        eventRepository.onEvent(Event
                .builder()
                .setWsType(context.getString(if (adLoaderConfig.maagicVersion == ReplayAdsVersion.V2) {
                    AdStrings.wsAdLoaderAds
                }
                else {
                    AdStrings.adLoaderAds
                }))
                .setWsResult(1)
                .setValue(
                    context.getString(
                        AdStrings.adErrorFormat,
                        adErrorEvent.error.errorType,
                        adErrorEvent.error.errorCode
                    )
                )
                .build()
        )
    }

    override fun onAdEvent(event: AdEvent?) {
        // A null event is ignored.
        event ?: return
        when (event.type) {
            AdEvent.AdEventType.LOADED -> {
                val adPodInfo: AdPodInfo? = event.ad.adPodInfo
                // Ads without pod info produce no report at all.
                adPodInfo ?: return
                // Only report the first ad position of the pod
                if (adPodInfo.adPosition == 1) {
                    val adLoaderNames = context.getString(if (adLoaderConfig.maagicVersion == ReplayAdsVersion.V2) {
                        AdStrings.wsAdLoaderAds
                    }
                    else {
                        AdStrings.adLoaderAds
                    })
                    // Only the pod with index 0 also sends the load-success event, so later pods
                    // add just their pod description.
                    if (adPodInfo.podIndex == 0) {
                        eventRepository.onEvent(Event
                                .builder()
                                .setWsType(adLoaderNames)
                                .setWsResult(0)
                                .build()
                        )
                    }
                    // For podIndex 2 and totalAds 3, adPodFormat gets "2" and "3". The time offset
                    // goes into a verbose key named by adOffsetKey.
                    eventRepository.onEvent(
                            Event
                                    .builder()
                                    .setType(context.getString(AdStrings.adTypeFormat, adLoaderNames))
                                    .setKey(adContentId ?: "")
                                    .setValue(context.getString(AdStrings.adPodFormat,
                                            adPodInfo.podIndex.toString(),
                                            adPodInfo.totalAds.toString()))
                                    .putVerboseKeyValue(context.getString(AdStrings.adOffsetKey),
                                            adPodInfo.timeOffset.toString())
                                    .build()
                    )
                }
            }
            // Clicks are reported for every ad, whether or not adContentId is set.
            AdEvent.AdEventType.CLICKED -> {
                eventRepository.onEvent(
                    Event
                        .builder()
                        .setUserActionType()
                        .setKey(context.getString(AdStrings.adClickKey))
                        .setValue(event.ad.creativeAdId)
                        .build()
                )
            }
            else -> {
                // Other events are not reported
            }
        }
    }
    

}
