/*
 * Builds replay ad tag URLs and turns VAST input into ad media sources backed by one lazily
 * created IMA ads loader. buildReplayUrl picks the V1 or V2 URL format and, when direct loading is
 * off, prefetches the VAST body so buildAdDataSpec can serve it as a data URI.
 * createAdsMediaSource creates the loader on first use, moves the shared overlay into the ad view
 * group and attaches the player; attachPlayerView, setPlayer and stopAds do nothing before that.
 * release drops the loader so the next source gets a fresh one. IMA events reach the reporter
 * through a forwarder, and playback state reaches adState through AdStateCallback.
 */
package app.ads

import analytics.reporting.AdEventReporter
import android.content.Context
import android.net.Uri
import android.provider.Settings
import android.view.ViewGroup
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.AdViewProvider
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import androidx.media3.ui.PlayerView
import app.settings.AppInfo
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.UiElement
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import okhttp3.OkHttpClient
import okhttp3.Request
import org.slf4j.LoggerFactory
import player.DeviceTypeResources
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

open class ReplayAdManager(
    private val context: Context,
    private val config: AdLoaderConfig,
    private val callback: AdLoaderCallback
) : AdsReplayApi, AdsManager {
    /**
     * Every loader this manager builds gets this same callback, so adState keeps working across
     * release and re-creation.
     */
    private val adEvents: AdStateCallback = AdStateCallback()
    /**
     * Lazy, so callback.analytics is first read when the forwarder or buildReplayUrl needs the
     * reporter.
     */
    private val adEventReporter: AdEventReporter by lazy {
        AdEventReporter(context, config, callback.analytics)
    }

    /**
     * Null before the first media source and after release; attachPlayerView, release, stopAds and
     * setPlayer return early while it is null.
     */
    private var imaLoader: ImaAdsLoaderWrapper? = null
    private var listener: AdsLoaderListener? = null

    private val adOverlayProvider: AdOverlayProvider by lazy {
        AdOverlayProvider(context)
    }

    /**
     * The one reporter is registered for both events and errors, so it sees everything the loader
     * emits through this forwarder.
     */
    private val eventForwarder: AdEventForwarder by lazy {
        AdEventForwarder().apply {
            adErrorListeners.add(adEventReporter)
            adEventListeners.add(adEventReporter)
        }
    }

    override val adState: LiveData<AdState>
        get() = adEvents.state

    /**
     * Maps an exact ad tag URL to its prefetched VAST body; only prefetchSource fills it, and only
     * in non-direct mode.
     */
    open val sourceCache: HashMap<String, String> = HashMap()

    @WorkerThread
    private fun prefetchSource(source: String) {
        // Blocks the calling worker thread for at most two seconds while OkHttp fetches on its own
        // thread.
        val latch = CountDownLatch(1)
        // ResponseCallback writes the body into slot 0 or the IOException into slot 1.
        val results = arrayOfNulls<Any>(size = 2)

        val request: Request = Request.Builder()
            .url(source)
            .build()

        val client: OkHttpClient = OkHttpClient.Builder().build()
        client.newCall(request).enqueue(ResponseCallback(latch, results, source))

        try {
            // On timeout or interruption results[0] is still null; the interrupt status is kept.
            latch.await(2L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }

        // Only a received body is cached; a failure, timeout or interruption leaves the cache as
        // it was, and buildAdDataSpec then falls back to the URL.
        val result = results[0] as String?
        result?.let {
            sourceCache[source] = result
        }
    }

    /**
     * Drops everything up to and including the first "::", so "store::abc" becomes "abc"; a value
     * without "::" comes back unchanged.
     */
    private fun stripSourcePrefix(source: String): String {
        var source = source
        if (source.contains("::")) {
            source = source.substring(source.indexOf("::") + 2)
        }
        return source
    }

    @WorkerThread
    private fun buildReplayUrlV1(
        replayStoreId: String?,
        replayId: String?,
        replayDurationScd: Int,
        appLaunchCounter: Int
    ): String? {
        var maAdUrl: String? = null

        // Both ids are required; if either is null no URL is built and null is returned.
        if (replayStoreId != null && replayId != null) {
            val bgcsId: String? = getAdvertisingId()
            val term = buildTerminalId()
            val deviceType = getDeviceType()
            // Parts join by string concatenation, so pvrn is the launch count followed by the
            // masked hash: count 3 and hash 12345 give pvrn=312345. The 0x7FFFFFFF mask clears the
            // sign bit, turning -5 into 2147483643, and a null advertising id hashes to 0. The
            // store id is stripped and upper-cased, so "store::abc" gives ABC in both csid and
            // codechaine.
            maAdUrl = (AppInfo.readBaseUrl(context) + "ads/"
                    + "?" + "csid=" + callback.channelId + "_" + stripSourcePrefix(
                replayStoreId
            ).uppercase(Locale.ROOT) + "_REPLAY_ANDROID" + "_" + config.appId + "_" + deviceType + "&"
                    + "caid=" + stripSourcePrefix(replayId) + "&"
                    + "pvrn=" + appLaunchCounter + (bgcsId.hashCode() and 0x7FFFFFFF) + "&"
                    + "vprn=" + UUID.randomUUID().toString() + (bgcsId.hashCode() and 0x7FFFFFFF) + "&"
                    + "vcid=" + bgcsId + "&"
                    + "vdur=" + replayDurationScd + ";"
                    + "codechaine=" + stripSourcePrefix(replayStoreId).uppercase(Locale.ROOT) + "&"
                    + "terminalid=" + term)
        }

        return maAdUrl
    }

    @WorkerThread
    private fun buildReplayUrlV2(
        replayStoreId: String?,
        replayId: String?,
        replayDurationScd: Int,
        appLaunchCounter: Int
    ): String? {
        var maAdUrl: String? = null

        if (replayStoreId != null && replayId != null) {
            val pubId: String? = getAdvertisingId()
            val deviceType = getDeviceType()
            // Unlike V1, vcid carries the session id, the advertising id also goes in pubId, no
            // terminal id is sent, and vdur is multiplied by 1000, so 90 becomes 90000.
            maAdUrl = (AppInfo.readBaseUrl(context) + "ads/"
                    + "?" + "csid=" + callback.channelId + "_" + stripSourcePrefix(
                replayStoreId
            ).uppercase(Locale.ROOT) + "_REPLAY_ANDROID" + "_" + config.appId + "_" + deviceType + "&"
                    + "caid=" + stripSourcePrefix(replayId) + "&"
                    + "pvrn=" + appLaunchCounter + (pubId.hashCode() and 0x7FFFFFFF) + "&"
                    + "vprn=" + UUID.randomUUID().toString() + (pubId.hashCode() and 0x7FFFFFFF) + "&"
                    + "vcid=" + callback.sessionId + "&"
                    + "vdur=" + replayDurationScd * 1000 + ";"
                    + "codechaine=" + stripSourcePrefix(replayStoreId).uppercase(Locale.ROOT) + "&"
                    + "offset=" + 0 + "&"
                    + "type=" + "standard" + "&"
                    + "id_produit=" + stripSourcePrefix(replayId) + "&"
                    + "pubId=" + pubId + "&"
                    + "versionmaagic=V2")
        }

        return maAdUrl
    }

    private fun createImaAdsLoaderBuilder(): ImaAdsLoader.Builder {
        // Defaults: a 5000 ms media load timeout and debug mode off.
        val builder = ImaAdsLoader.Builder(context)
            .setMediaLoadTimeoutMs(5000)

        builder.setDebugModeEnabled(false)
        // Set the callback to monitor the Ad state playback
        builder.setVideoAdPlayerCallback(adEvents)

        // An empty set shows none of IMA's default ad UI elements.
        if (config.isDisableDefaultImaUiElements) {
            builder.setAdUiElements(emptySet<UiElement>())
        }

        // Runs after the defaults, so the callback can override the timeout, debug mode, UI
        // elements or player callback.
        callback.configureBuilder(builder)

        // Set after configureBuilder, so these replace any listeners the callback gave the
        // builder.
        builder.setAdEventListener(eventForwarder)
        builder.setAdErrorListener(eventForwarder)

        return builder
    }

    @WorkerThread
    private fun getAdvertisingId(): String? {
        // Stays empty when ad tracking is limited or the lookup throws, and becomes null if the
        // info carries no id.
        var id: String? = ""
        try {
            // This Play services call blocks, hence the worker-thread requirement.
            val googleInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (!googleInfo.isLimitAdTrackingEnabled) id = googleInfo.id
        } catch (e: Exception) {

        }

        return id
    }

    @AnyThread
    private fun getDeviceType(): String {
        // A callback value wins; otherwise TV is checked before tablet, so a device flagged as
        // both reports TV.
        var type = callback.deviceType
        if (type == null) {
            val res = context.resources
            type = if (res.getBoolean(DeviceTypeResources.TV)) {
                "TV"
            } else if (res.getBoolean(DeviceTypeResources.TABLET)) {
                "TABLETTE"
            } else {
                "MOBILE"
            }
        }
        return type
    }

    /**
     * Builds the loader once and reuses it until release clears the field.
     */
    private fun getOrCreateImaLoader(): ImaAdsLoaderWrapper? {
        if (imaLoader == null) {
            imaLoader =
                ImaAdsLoaderWrapper(
                    createImaAdsLoaderBuilder().build()
                )
        }
        return imaLoader
    }

    @WorkerThread
    private fun buildTerminalId(): String {
        val value: String? = callback.sessionId
        val id = Settings.Secure.getString(
            context.applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        val cal: Calendar = Calendar.getInstance()
        // val1 hashes the week-of-year number joined with ANDROID_ID, so it changes weekly; val2
        // hashes the session id. Both keep 31 bits and are concatenated as decimals, so 42 and 7
        // give 427.
        val val1 = (hashString((cal[Calendar.WEEK_OF_YEAR].toString()) + id) and 0x7FFFFFFFL)
        val val2 = (hashString(value ?: "") and 0x7FFFFFFFL)
        return val1.toString() + val2
    }

    private fun hashString(string: String): Long {
        // Polynomial hash with multiplier 31 over UTF-16 code units; Long arithmetic wraps on
        // overflow, and callers keep only the low 31 bits.
        var hash = 1125899906842597L
        val len = string.length

        for (i in 0..<len) {
            hash = 31 * hash + string[i].code
        }
        return hash
    }

    /**
     * Meant for after createAdsMediaSource: moves the overlay into the new view's ad group and
     * registers each of the view's overlay views as a friendly obstruction.
     */
    override fun attachPlayerView(playerView: PlayerView) {
        // Ensure we were prepared.
        val loader = imaLoader ?: return

        // Ensure our overlay view is a child of this new PlayerView.
        val oldParent = adOverlayProvider.overlayLayout
            .parent as ViewGroup
        oldParent.removeView(adOverlayProvider.overlayLayout)

        playerView.adViewGroup.addView(
            adOverlayProvider.overlayLayout,
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Pass the ad overlay views to the overlay provider
        adOverlayProvider.setAdOverlayInfos(playerView.adOverlayInfos)

        for (adOverlayInfo in playerView.adOverlayInfos) {
            // Without a display container a view is skipped, not registered.
            val container = loader.getAdDisplayContainer() ?: continue
            val obstruction = ImaSdkFactory.getInstance().createFriendlyObstruction(
                adOverlayInfo.view,
                toFriendlyObstructionPurpose(adOverlayInfo.purpose),
                adOverlayInfo.reasonDetail
            )
            container.registerFriendlyObstruction(obstruction)
        }
    }

    override fun release() {
        val loader = imaLoader ?: return

        // Cleared before releasing, so the next createAdsMediaSource builds a new loader.
        imaLoader = null
        loader.release()

        // The listener gets the same loader object it received in onAdsLoaderCreated.
        listener?.onAdsLoaderReleased(loader)

        // Observers drop any PLAYING or PAUSED state left from the released loader.
        adEvents.state.postValue(AdState.NONE)
    }

    @WorkerThread
    override fun buildReplayUrl(
        replayStoreId: String?, replayId: String?,
        replayDurationScd: Int, replayType: PlaybackStartMode, offset: Int
    ): String? {
        // The config's version picks the format; both builders get the callback's launch count.
        val adTagUrl: String? =
            when (config.maagicVersion) {
                ReplayAdsVersion.V1 -> buildReplayUrlV1(
                    replayStoreId, replayId,
                    replayDurationScd, callback.launchCount
                )

                ReplayAdsVersion.V2 -> buildReplayUrlV2(
                    replayStoreId, replayId,
                    replayDurationScd, callback.launchCount
                )
            }

        // Called with the raw store id even when no URL was built or the id is null.
        adEventReporter.setAdContentId(replayStoreId)

        // In non-direct mode the VAST body is fetched now, on this thread, so buildAdDataSpec can
        // use the cached copy later.
        if (!config.isDirectAdLoader && adTagUrl != null) {
            prefetchSource(adTagUrl)
        }
        return adTagUrl
    }

    override fun setListener(listener: AdsLoaderListener?) {
        this.listener = listener
    }

    override fun stopAds() {
        // With no loader there is no ad to skip, so the call is ignored.
        val loader = imaLoader ?: return

        loader.skipAd()
    }

    @UiThread
    override fun createMediaSourceFromVastResponse(
        contentMediaSource: MediaSource,
        vastResponse: String?,
        player: ExoPlayer?,
        adViewProvider: AdViewProvider
    ): AdsMediaSource? {
        // The XML goes in a text/xml data URI, so the loader reads it without a request; a null
        // response returns null and creates no loader.
        return createAdsMediaSource(
            contentMediaSource, if (vastResponse != null) DataSpec(
                Util.getDataUriForString(
                    "text/xml",
                    vastResponse
                )
            ) else null,
            player, adViewProvider
        )
    }

    @UiThread
    override fun createMediaSourceFromVastUrl(
        contentMediaSource: MediaSource,
        vastUrl: String?,
        player: ExoPlayer?,
        adViewProvider: AdViewProvider
    ): AdsMediaSource? {
        return createAdsMediaSource(
            contentMediaSource, if (vastUrl != null) buildAdDataSpec(vastUrl) else null,
            player, adViewProvider
        )
    }

    @AnyThread
    fun buildAdDataSpec(adTagUrl: String): DataSpec {
        var cachedSource: String? = null

        // Direct mode ignores the cache and always loads by URL. Otherwise a hit on the exact URL
        // string becomes a data URI, and a miss, such as after a timed-out prefetch, falls back to
        // the URL.
        if (!config.isDirectAdLoader) {
            cachedSource = sourceCache[adTagUrl]
        }

        return cachedSource?.let {
            DataSpec(Util.getDataUriForString("text/xml", it))
        } ?: DataSpec(Uri.parse(adTagUrl))
    }

    /**
     * Only reaches a loader made by createAdsMediaSource; before that the player is dropped.
     */
    override fun setPlayer(player: Player?) {
        val loader = imaLoader ?: return

        loader.setPlayer(player)
    }

    @UiThread
    fun createAdsMediaSource(
        contentMediaSource: MediaSource,
        dataSpec: DataSpec?, player: ExoPlayer?,
        adViewProvider: AdViewProvider
    ): AdsMediaSource? {
        val userAgent: String? = callback.userAgent
        var mediaSource: AdsMediaSource? = null

        // A null spec returns null and neither creates a loader nor sets the player.
        if (dataSpec != null) {
            val loader = getOrCreateImaLoader()

            if (loader != null) {
                // Fires on every call with a spec, so a reused loader is reported again.
                listener?.onAdsLoaderCreated(loader)

                // Ad media loads go through this HTTP factory with the callback's user agent.
                val factory = DefaultHttpDataSource.Factory()
                    .setUserAgent(userAgent)

                //add the adOverlayProvider on the player
                val oldParent = adOverlayProvider.overlayLayout
                    .parent as ViewGroup?
                oldParent?.removeView(adOverlayProvider.overlayLayout)

                val adViewgroup = adViewProvider.adViewGroup
                adViewgroup?.addView(
                    adOverlayProvider.overlayLayout,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )

                mediaSource = AdsMediaSource(
                    contentMediaSource, dataSpec,
                    contentMediaSource.mediaItem.mediaId, DefaultMediaSourceFactory(factory),
                    loader, adOverlayProvider
                )
            }

            // Runs after the loader exists, so setPlayer's null guard passes.
            setPlayer(player)
        }
        return mediaSource
    }

    /**
     * Passes each IMA event or error to every registered listener in insertion order.
     */
    internal class AdEventForwarder : AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {
        val adEventListeners: MutableList<AdEvent.AdEventListener> = ArrayList<AdEvent.AdEventListener>()
        val adErrorListeners: MutableList<AdErrorEvent.AdErrorListener> = ArrayList<AdErrorEvent.AdErrorListener>()

        override fun onAdError(adErrorEvent: AdErrorEvent?) {
            for (listener in adErrorListeners) {
                listener.onAdError(adErrorEvent)
            }
        }

        override fun onAdEvent(adEvent: AdEvent?) {
            for (listener in adEventListeners) {
                listener.onAdEvent(adEvent)
            }
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(AdsReplayApi::class.java)

        /**
         * Maps ExoPlayer overlay purposes to IMA ones; any unknown value becomes OTHER.
         */
        fun toFriendlyObstructionPurpose(purpose: Int): FriendlyObstructionPurpose {
            return when (purpose) {
                AdOverlayInfo.PURPOSE_CONTROLS -> FriendlyObstructionPurpose.VIDEO_CONTROLS
                AdOverlayInfo.PURPOSE_CLOSE_AD -> FriendlyObstructionPurpose.CLOSE_AD
                AdOverlayInfo.PURPOSE_OTHER -> FriendlyObstructionPurpose.OTHER
                AdOverlayInfo.PURPOSE_NOT_VISIBLE -> FriendlyObstructionPurpose.NOT_VISIBLE
                else -> FriendlyObstructionPurpose.OTHER
            }
        }
    }
}
