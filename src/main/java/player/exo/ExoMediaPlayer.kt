/*
 * Wraps a media3 ExoPlayer behind the app's MediaPlayer interface: it loads a MediaStream,
 * rebuilds the underlying player only when its renderer mode, adaptive or load-control settings,
 * or tunneling preference change, and routes playback errors into a DRM retry counter that decides
 * between reloading and giving up. loadStream is the main path: it resets or keeps the error
 * counter, calls createPlayer (which first ends the current stream), attaches the stored view,
 * optionally wraps the source with ads, then prepares and seeks. Errors arrive through
 * playerAnalyticsListener and go to handleError, which applies any retry action and then calls
 * either onFatalError or onNonFatalError. Views and listeners registered before a player exists
 * are kept and attached to each player built later, and they are detached again in releasePlayer.
 */
package player.exo

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.media.MediaCodec
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.RestrictTo
import androidx.annotation.UiThread
import androidx.media.AudioFocusRequestCompat
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Log
import androidx.media3.datasource.HttpDataSource
import app.media.format.toInvalidResponseError
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.session.MediaSession
import androidx.media3.ui.PlayerView
import app.ads.AdsLoaderListener
import app.ads.AdsManager
import playback.audio.AudioTrackSelector
import bandwidth.BandwidthMeter2
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.ErrorType
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.RetryAction
import com.dalrera.android.tv.v2.model.media.VideoPixelQuality
import app.player.config.AdaptiveConfiguration
import app.player.config.LoadControlConfiguration
import ui.ColorUtil
import ui.DisplayUtil
import app.media.format.applyLoadControlConfiguration
import org.slf4j.LoggerFactory
import media.player.MediaPlayer
import media.player.MediaPlayer.ReloadPolicy
import media.player.MediaPosition
import media.player.PlaybackListener
import app.bitrate.AudioFocusHandler
import app.bitrate.BitrateLimitedTrackSelection
import app.bitrate.BufferingMonitor
import app.bitrate.DrmRetryCounter
import app.bitrate.NetworkUtils
import app.bitrate.ResolutionTracker
import scte35.Scte35MetadataListener
import app.network.cookie.DrmSessionProvider
import app.network.cookie.StreamMediaSourceFactory
import analytics.reporting.PlaybackReporter
import analytics.reporting.PlayerErrorReporter
import analytics.reporting.PlayerEventReporter
import app.tracks.model.MultiLingualTrackController
import app.tracks.model.MultiLingualTrackProvider
import java.lang.ref.SoftReference
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Most collaborators are lazy, so they are built on first use and not in the constructor. This
 * also lets trackSelectorHelper read trackController even though that field is declared further
 * down, because the lambda runs only after construction has finished.
 */
open class ExoMediaPlayer(private val context: Context, private val mainHandler: Handler, exoMediaPlayerCallback: PlaybackConfig): MediaPlayer, DrmSessionProvider.DrmErrorListener, AdsLoaderListener {

    private val callback = exoMediaPlayerCallback
    private val appContext = context.applicationContext

    /**
     * Built once and passed to every player and to the stream source factory, so its estimate
     * carries over when a player is rebuilt. Estimate events are posted on the main looper to the
     * media tracker.
     */
    protected val bandwidthMeter: BandwidthMeter2 by lazy {
        BandwidthMeter2.Builder(context.applicationContext).setMaxWeight(2000).build().apply {
            addEventListener(Handler(Looper.getMainLooper()), mediaTracker.bandwidthListener)
            // If there is no estimate yet (-1) and the device is a tablet, the estimate is seeded
            // with 2_000_000, so the first track choice has a starting figure.
            if (bitrateEstimate == -1L && ColorUtil.isTablet(appContext)) {
                this.setBitrateEstimate(2_000_000L)
            }
        }
    }

    /**
     * These builders are shared and mutable. createPlayer calls setTunnelingEnabled and
     * setExceedRendererCapabilitiesIfNecessary on them, so those settings remain in every later
     * build.
     */
    private val defaultParamsBuilder by lazy {
        DefaultTrackSelector.Parameters.Builder(appContext)
                .setPreferredAudioLanguage("fra")
                .setPreferredTextLanguage(null)
    }
    /**
     * Same preferences as the default builder, plus the library's SD size cap. createPlayer picks
     * this builder only when isSmallScreen is true.
     */
    private val sdParamsBuilder by lazy {
        DefaultTrackSelector.Parameters.Builder(appContext)
                .setPreferredAudioLanguage("fra")
                .setPreferredTextLanguage(null)
                .setMaxVideoSizeSd()
    }
    private val resolutionTracker by lazy { ResolutionTracker() }
    /**
     * Used instead of the per-player load control only when callback.isLegacyMode is set. It is
     * built from the trick-mode configuration.
     */
    private val legacyLoadControl: DefaultLoadControl by lazy {
        // Each allocation is 16 * 40 * 1024 = 655,360 bytes. The true flag trims the allocator
        // when it is reset.
        val defaultAllocator = DefaultAllocator(true, 16 * 40 * 1024)
        val loadControlBuilder = DefaultLoadControl.Builder()
            .setAllocator(defaultAllocator)
            .applyLoadControlConfiguration(LoadControlConfiguration.getTrickMode())
        loadControlBuilder.build()
    }
    /**
     * The settings requested for the next player. createPlayer compares them with the two fields
     * below to decide whether the existing player can be reused.
     */
    private var adaptiveConfiguration: AdaptiveConfiguration = AdaptiveConfiguration.getDefault()
    private var loadControlConfig: LoadControlConfiguration = LoadControlConfiguration.getDefault()
    /**
     * The settings the current player was built with. They are written only in createPlayer, right
     * after a new player is built.
     */
    private var playerAdaptiveConfiguration: AdaptiveConfiguration? = null
    private var playerLoadControlConfig: LoadControlConfiguration? = null

    /**
     * Shared by the error reporter, the DRM provider and the track selector helper, so all of them
     * report to the same set of trackers.
     */
    private val mediaTracker: MediaTracker by lazy {
        MediaTracker(mainHandler, this).apply {
            callback.trackerList.forEach {
                addTracker(it)
            }
            // The playback and event reporters are added only when the callback supplies playback
            // callbacks.
            callback.playbackCallbacks?.let {
                addTracker(PlaybackReporter(it))
                addTracker(PlayerEventReporter(it, callback.isLegacyMode))
            }
        }
    }
    /**
     * The first access binds this player to the controller. The first frame, endStream and
     * setVideoView all reach it through this property.
     */
    private val playerController by lazy {
        val controller = callback.playerController
        controller.bindPlayer(this)
        controller
    }
    private val multiPlayerListener by lazy { MultiPlayerListener() }
    protected open val statsCollector: PlayerErrorReporter by lazy { PlayerErrorReporter(mediaTracker) }
    /**
     * Receives trackController, which is declared below. Reading it lazily avoids seeing a
     * not-yet-initialised field.
     */
    private val trackSelectorHelper by lazy {
        TrackSelector2(context, mediaTracker, resolutionTracker, callback.adaptiveConfig, callback.qualityConfig, callback.isLegacyMode, trackController)
    }
    protected val drmRetryCounter by lazy { DrmRetryCounter(callback.drmCallback) }
    /**
     * Gets this instance as its DRM error listener, so the (empty) onDrmError override below is
     * what it calls.
     */
    private val drmSessionProvider by lazy {
        DrmSessionProvider(context, callback.drmCallback, mediaTracker, statsCollector, mainHandler, drmRetryCounter, this)
    }
    private val streamMediaSourceFactory by lazy {
        StreamMediaSourceFactory(context, callback.streamConfig, drmSessionProvider, bandwidthMeter)
    }

    /**
     * Kept across player rebuilds: onPlayerCreated adds every entry to each new player, and
     * releasePlayer removes them. Adding the same listener twice registers it twice.
     */
    private val analyticsListeners = mutableListOf<AnalyticsListener>()
    /**
     * Notified in order of registration. Duplicates are kept, so a listener added twice is called
     * twice.
     */
    private val playerListeners = mutableListOf<PlayerListener>()

    /**
     * Records buffering starts from the analytics listener. Its history is cleared on every seek,
     * stream end and player creation, so buffering events from one load do not carry into the
     * next.
     */
    private val reporter by lazy {
        BufferingMonitor(trackSelectorHelper, bandwidthMeter, callback, statsCollector, context.resources)
    }
    private val rendererFactoryProvider by lazy { RendererFactoryProvider(context, callback) }
    private val scte35Listener by lazy { Scte35MetadataListener(multiPlayerListener) }

    private val audioFocusHelper = AudioFocusHandler(context)
    /**
     * Built eagerly. It is given each new stream in loadStream and passed to the track selector
     * helper.
     */
    private val trackController: MultiLingualTrackController = AudioTrackSelector()

    /**
     * Maps ExoPlayer callbacks to this class's state, first-frame, error and surface-size
     * handling. It is added to every new player in onPlayerCreated and removed in releasePlayer.
     */
    private val playerAnalyticsListener: AnalyticsListener by lazy {
        object : AnalyticsListener {

            /**
             * IDLE, BUFFERING, READY and ENDED map one-to-one to MediaPlayer.PlaybackState. Only
             * BUFFERING also records a timestamp for the buffering monitor.
             */
            override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
                super.onPlaybackStateChanged(eventTime, state)
                when (state) {
                    Player.STATE_IDLE -> multiPlayerListener.onStateChanged(MediaPlayer.PlaybackState.IDLE)
                    Player.STATE_BUFFERING -> {
                        multiPlayerListener.onStateChanged(MediaPlayer.PlaybackState.BUFFERING)
                        // start buffering
                        reporter.recordBufferingEvent(System.currentTimeMillis())
                    }
                    // buffering stopped
                    Player.STATE_READY -> multiPlayerListener.onStateChanged(MediaPlayer.PlaybackState.READY)
                    Player.STATE_ENDED -> multiPlayerListener.onStateChanged(MediaPlayer.PlaybackState.ENDED)
                    else -> Unit
                }
            }

            override fun onTimelineChanged(onTimelineChanged: AnalyticsListener.EventTime, reason: Int) {}

            override fun onVideoSizeChanged(
                eventTime: AnalyticsListener.EventTime,
                videoSize: VideoSize,
            ) {
                super.onVideoSizeChanged(eventTime, videoSize)
                multiPlayerListener.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.pixelWidthHeightRatio)
            }

            /**
             * mediaStream can be null here if the stream was ended before the first frame arrived.
             */
            override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
                callback.playbackCallbacks?.onReady()
                playerController.playStream(mediaStream)
            }

            /**
             * Raises the DRM error level before handleError reads it. Having internet access
             * decides whether the reload happens at once or after callback.reloadDelayMs.
             */
            override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
                // A player error occurred.
                drmRetryCounter.incrementErrorLevel()
                handleError(error, NetworkUtils.hasInternetAccess())
            }

            /**
             * Event called when the view size changed
             */
            override fun onSurfaceSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int) {
                // Nothing happens if no view was set or the soft reference has been cleared.
                playerViewRef?.get()?.let {
                    trackSelectorHelper.updatePlayerViewSize(it)
                }
            }
        }
    }

    /**
     * Null before the first load and after stopAndRelease. Most public getters return a fallback
     * value in that case.
     */
    private var player: ExoPlayer? = null
    /**
     * Latest stream played on the player
     */
    final override var mediaStream : MediaStream? = null
        private set
    /**
     * Moved to every new player in createPlayer, and released and set to null in stopAndRelease.
     */
    private var mediaSession: MediaSession? = null
    /**
     * The last PlayerView the player was attached to. attachVideoView needs it so switchTargetView
     * can move the player from that view to the new one.
     */
    private var playerView: SoftReference<PlayerView>? = null
    /**
     * Current view used for this player, if any
     */
    private var playerViewRef : SoftReference<View>? = null
    /**
     * Set by loadStream and setVolume. Reloads reuse it so a muted stream stays muted.
     */
    private var muted = false

    /**
     * Kept between player builds. releasePlayer re-initialises it instead of dropping it.
     */
    private var trackSelector: DefaultTrackSelector? = null
    private var loadControl: DefaultLoadControl? = null
    /**
     * The last non-null tunneling preference applied. It stays null until the callback supplies
     * one, and createPlayer compares it with the current preference.
     */
    private var tunnelingEnabled: Boolean? = null
    private var trackSelectorSession: TrackSelectorSession? = null

    /**
     * -1 means no seek is pending. It is reset to -1 by createPlayer and by seekTo.
     */
    private var pendingSeekMs: Long = -1L
    /**
     * The playbackResume flag of the last load, reused by the error reloads.
     */
    private var replayable = true

    init {
        exoMediaPlayerCallback.playerConfig?.ensureLoaded()
        // The media3 Log class drops any message below this level. No level reaches Int.MAX_VALUE,
        // so the library's own logging is silenced.
        Log.setLogLevel(Int.MAX_VALUE)
    }

    // Reloads the current stream without resetting the error counter
    private val reloadRunnable = Runnable {
        // A live stream reloads at C.TIME_UNSET. Other types resume from the player's content
        // position, or from positionMs if there is no player. This runnable is posted by
        // onNonFatalError and removed by endStream, so it cannot fire after a new stream has
        // started.
        mediaStream?.let {
            loadStream(it, ReloadPolicy.RELOAD_WITHOUT_ERROR_COUNTER_RESET, muted, replayable, if (it.type != MediaStream.ContentType.LIVE) player?.contentPosition ?: positionMs else C.TIME_UNSET)
        }
    }

    /**
     * Registers a [PlayerListener]; it is notified at once when a player already exists
     *
     * @param listener The player listener to add
     */
    fun addPlayerListener(listener: PlayerListener)  {
        // A listener added after a player exists gets onPlayerReady at once, so it sees the same
        // events as listeners added earlier.
        playerListeners.add(listener)
        // notify this listener about the existing player
        player?.let {
            listener.onPlayerReady(it)
        }
    }

    /**
     * Ends the current stream first, then either returns the existing player or releases it and
     * builds a new one. Every caller therefore gets an idle player with no media items.
     */
    private fun createPlayer(mediaStream: MediaStream?, reloadingType: ReloadPolicy): ExoPlayer {
        rendererFactoryProvider.selectMode(mediaStream)
        // Only error-driven reloads tell endStream to pass true to the media tracker.
        val reloadOnError = reloadingType == ReloadPolicy.RELOAD_WITHOUT_ERROR_COUNTER_RESET
        // This also sets mediaStream to null. loadStream therefore compares the old and new
        // streams before calling this method and assigns mediaStream again afterwards.
        endStream(reloadOnError)
        callback.configurationOverride
        callback.configurationOverride
        val enableTunneling = callback.tunnelingEnabled

        var exoMediaPlayer = player
        // Any one change forces a new player: renderer mode, adaptive settings, load-control
        // settings, or tunneling preference. For example, a new tunneling value of true against a
        // stored null is a change.
        if (exoMediaPlayer != null && (rendererFactoryProvider.hasModeChanged() || playerAdaptiveConfiguration != adaptiveConfiguration || playerLoadControlConfig != loadControlConfig || enableTunneling != tunnelingEnabled)) {
            exoMediaPlayer = null
        }

        if (exoMediaPlayer != null) {
            return exoMediaPlayer
        }

        // detach and release the previous player
        clearVideoView()
        // The view is cleared from the old player before it is released, so the surface is free
        // for the new player.
        player?.let {
            releasePlayer(it)
        }

        // Create a new load control builder used by the player
        val loadControl: DefaultLoadControl
        val currentLoadControl = this.loadControl
        when {
            // The branch below builds a fresh DefaultLoadControl from loadControlConfig and stores
            // it, so later builds can reach it through this.loadControl.
            currentLoadControl != null && null == loadControlConfig -> {
                loadControl = currentLoadControl
            }
            else -> {
                val loadControlBuilder = DefaultLoadControl.Builder()
                        .setAllocator(DefaultAllocator(true, 16 * 40 * 1024))
                        .applyLoadControlConfiguration(loadControlConfig)
                loadControl = loadControlBuilder.build()
                this.loadControl = loadControl
            }
        }

        val trackSelector: DefaultTrackSelector
        val currentTrackSelector = this.trackSelector
        when {
            currentTrackSelector != null && null == adaptiveConfiguration && enableTunneling == tunnelingEnabled -> {
                trackSelector = currentTrackSelector
            }
            else -> {
                // When a new selector is built, it uses the bitrate-limited adaptive selection
                // driven by adaptiveConfiguration and the resolution tracker.
                val bitrateLimiter = BitrateLimitedTrackSelection.Factory(callback.playbackCallbacks, resolutionTracker, adaptiveConfiguration)

                val builder = DefaultTrackSelector(context, bitrateLimiter)

                // apply default filter as default parameter
                val defaultParams = when {
                    // Small screens get the SD-capped parameters and everything else gets the
                    // default ones. Both use the same preferred audio language.
                    isSmallScreen(appContext) -> sdParamsBuilder
                    else-> defaultParamsBuilder
                }

                // A global switch. Once set, it stays on the shared builder for later builds.
                if (PlaybackConfig.shouldExceedRendererCapabilities()) {
                    defaultParams.setExceedRendererCapabilitiesIfNecessary(true)
                }

                // apply the tunneling preference when set
                if (enableTunneling != null) {
                    // A tunneling preference is recorded only when it is non-null, so a null
                    // preference keeps the stored value and leaves the builder's setting
                    // unchanged.
                    tunnelingEnabled = enableTunneling
                    defaultParams.setTunnelingEnabled(enableTunneling)
                }

                // The parameters are snapshotted at this point. Later changes to the shared
                // builder reach a selector only when one is next built.
                builder.parameters = defaultParams.build()

                //store reference
                this.trackSelector = builder
                trackSelector = builder
                trackSelectorSession = TrackSelectorSession()
            }
        }

        // Every player shares the same bandwidth meter and stream source factory. In legacy mode
        // the trick-mode load control replaces the per-config one.
        exoMediaPlayer = ExoPlayer.Builder(appContext,rendererFactoryProvider.createRenderersFactory(),streamMediaSourceFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(if (callback.isLegacyMode) legacyLoadControl else loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .build()

        System.currentTimeMillis()
        // The current settings are stored together with the player, so the next call can detect a
        // change.
        player = exoMediaPlayer
        playerAdaptiveConfiguration = adaptiveConfiguration
        playerLoadControlConfig = loadControlConfig
        // Listeners are attached and PlayerListeners are notified before the player gets any
        // media.
        onPlayerCreated(exoMediaPlayer)

        // A new player has no position of its own, so any pending seek from the previous player is
        // dropped.
        pendingSeekMs = -1L
        reporter.clearBufferingHistory()

        // An existing session follows the new player. Without this it would keep pointing at the
        // released one.
        mediaSession?.let {
            it.player = exoMediaPlayer
        }

        return exoMediaPlayer
    }

    /**
     * Returns null before the first load and after stopAndRelease.
     */
    fun getPlayer(): ExoPlayer? {
        return player
    }

    /**
     * Subclasses must call super, because it attaches every listener and notifies PlayerListeners.
     * Without it the new player reports no events and does not reach the ads plugin.
     */
    @CallSuper
    protected open fun onPlayerCreated(exoMediaPlayer: ExoPlayer) {
        trackSelectorHelper.attachPlayer(exoMediaPlayer)
        exoMediaPlayer.addAnalyticsListener(playerAnalyticsListener)
        exoMediaPlayer.addAnalyticsListener(mediaTracker.analyticsListener)
        exoMediaPlayer.addAnalyticsListener(trackSelectorHelper)
        exoMediaPlayer.addAnalyticsListener(statsCollector)
        // Listeners registered with addAnalyticsListener are attached again to each new player.
        analyticsListeners.forEach{ exoMediaPlayer.addAnalyticsListener(it) }
        exoMediaPlayer.addListener(scte35Listener)
        // if the current engine handles ad replay
        getAdsPlugin()?.setPlayer(exoMediaPlayer)

        // notify anyone who is listening that a player is ready
        notifyListenersAttached(exoMediaPlayer)
    }

    /**
     * Notify anyone who is listening to this media player that a player has been attached to it
     */
    private fun notifyListenersAttached(simpleExoPlayer: ExoPlayer) {
        // Called only from onPlayerCreated, after every listener has been attached.
        playerListeners.forEach {
            it.onPlayerReady(simpleExoPlayer)
        }
    }

    /**
     * Notify anyone who is listening to this media player that its player has been released
     */
    private fun notifyListenersReleased(simpleExoPlayer: ExoPlayer) {
        // The helper is detached before listeners hear about the release.
        trackSelectorHelper.attachPlayer(null)
        // notify anyone who is interested in this event
        playerListeners.forEach {
            it.onPlayerReleased(simpleExoPlayer)
        }
    }

    /**
     * Handle a playback error
     *
     * @param exception the error raised
     * @param reload Indicate whether the error policy allows an immediate reload
     */
    @UiThread
    protected fun handleError(exception: Exception, reload: Boolean) {
        // The first criticality depends only on whether the retry limit is already exceeded. It is
        // checked again below after the retry action runs.
        val critical = if (drmRetryCounter.hasExceededLimit()) ErrorType.FATAL else ErrorType.NON_FATAL
        val playerError = MediaPlayerError(exception = exception, criticality =  critical)
        // The reporter can attach a retry action to the error. That action is read on the next
        // lines.
        statsCollector.handlePlayerError(playerError, reload, exception)

        // The action can change the counter's level, so the checks below run after it.
        val action = playerError.retryAction
        if (action != null) {
            handleRetryAction(action)
        }

        // Escalates to fatal when the limit is now exceeded, or when the counter is at level three
        // or six and the stream has no protection. A protected stream at those levels stays
        // non-fatal and is reloaded.
        if (drmRetryCounter.hasExceededLimit()) {
            playerError.criticality = ErrorType.FATAL
        }  else if (drmRetryCounter.isLevelThreeOrSix()) {
            if (mediaStream?.streamProtection == MediaStream.StreamProtection.NONE) {
                playerError.criticality = ErrorType.FATAL
            }
        }

        // The report goes out with the final criticality.
        statsCollector.report(playerError)

        // A fatal error clears the error history before releasing, so a later user-started reload
        // starts from a clean record.
        if (playerError.criticality == ErrorType.FATAL) {
            drmRetryCounter.flushErrorHistory()
            onFatalError(playerError, exception, reload)
        } else {
            onNonFatalError(exception, reload)
        }
    }

    private fun handleRetryAction(action: RetryAction) {
        // Each action either touches a codec or moves the DRM counter. Cancel raises it to level
        // six, Reload escalates it, Skip raises it to nine, and Ignore asks for a key reset. Stop
        // only pauses, and only when a stream is loaded. Dismiss raises to nine only from level
        // three or six. BlacklistCodec excludes the named codec from later renderer factories.
        when (action) {
            is RetryAction.ReleaseCodec -> try {
                // Creates a codec instance by the reported name and takes it through stop, reset
                // and release. Any exception, for example an unknown codec name, is swallowed so
                // error handling goes on.
                val codec = MediaCodec.createByCodecName(action.mediaCodecName)
                codec.stop()
                codec.reset()
                codec.release()
            } catch (ignore: Exception) {
                // ignored
            }
            is RetryAction.Cancel -> drmRetryCounter.raiseToLevelSix()
            is RetryAction.Reload -> drmRetryCounter.escalateErrorLevel()
            is RetryAction.Skip -> drmRetryCounter.raiseToLevelNine()
            is RetryAction.Ignore -> drmSessionProvider.requestKeyReset()
            is RetryAction.Stop -> mediaStream?.let { player?.playWhenReady = false }
            is RetryAction.Dismiss -> {
                if (drmRetryCounter.isLevelThreeOrSix()) {
                    drmRetryCounter.raiseToLevelNine()
                }
            }
            is RetryAction.BlacklistCodec -> rendererFactoryProvider.blacklistCodec(action.mediaCodecName)
        }
    }

    /**
     * Release the player and report a fatal error
     */
    protected open fun onFatalError(mediaPlayerError: MediaPlayerError, exception: Exception, reload: Boolean) {
        // Listeners and callbacks are notified only when a player exists. stopAndRelease below
        // runs in every case.
        player?.let { exoMediaPlayer ->
            exoMediaPlayer.stop()
            // Listeners get the error type before the more specific playback callback.
            multiPlayerListener.onError(mediaPlayerError.errorType, exception)
            callback.playbackCallbacks?.let { callbacks ->
                if (isVideoMemoryLimited(exception)) {
                    // The specific checks come first: a memory-limit or forbidden DRM error, then
                    // a renderer error. Every other error goes to onPlaybackError.
                    callbacks.onDrmAccessDenied(exception)
                } else if (exception is ExoPlaybackException && exception.type == ExoPlaybackException.TYPE_RENDERER) {
                    callbacks.onRendererError(exception)
                } else {
                    callbacks.onPlaybackError(exception)
                }
            }
        }
        // Keeps mediaStream, so resumePlayback can reload the same stream later.
        stopAndRelease()
    }

    /**
     * @param e the exception being handled
     * @param reload whether the stream can be reloaded at once; otherwise the reload is delayed
     */
    @UiThread
    protected open fun onNonFatalError(e: Exception, reload: Boolean) {
        // If an ad is playing when the error happens, the ads are stopped. The reconfigured flag
        // then makes the next load skip the ads wrapper in loadStream.
        val adsPlugin = callback.adReplay

        // Set to false only on the delayed-reload path, which reloads later through reloadRunnable
        // instead.
        var schedulePlayback = true
        if (player?.isPlayingAd == true && adsPlugin is AdsManager) {
            adsPlugin.stopAds()
            drmRetryCounter.setReconfigured(true)
        } else {
            when {
                // With no internet access, the reload is posted after callback.reloadDelayMs
                // instead of being done at once.
                !reload -> {
                    mainHandler.postDelayed(reloadRunnable, callback.reloadDelayMs)
                    schedulePlayback = false
                }
                else -> {
                    // At counter level three or six, DRM keys are reset before the DRM helper is
                    // released and the stream is reloaded.
                    if (drmRetryCounter.isLevelThreeOrSix()) {
                        drmSessionProvider.requestKeyReset()
                    }
                    drmSessionProvider.releaseHelper()
                }
            }
        }

        if (schedulePlayback) {
            mediaStream?.let {
                // Reloads the same stream without resetting the error counter. Non-live content
                // resumes where it stopped, for example at contentPosition 42_000 ms. Live content
                // starts at C.TIME_UNSET.
                loadStream(it, ReloadPolicy.RELOAD_WITHOUT_ERROR_COUNTER_RESET, muted, replayable, if (it.type != MediaStream.ContentType.LIVE) player?.contentPosition ?: positionMs else C.TIME_UNSET)
            }
        }
    }

    /**
     * The listener is kept by the multi-listener and receives state, size and error events from
     * every player this instance builds.
     */
    open fun addEventListener(listener: MediaPlayer.MediaPlayerListener) {
        multiPlayerListener.addListener(listener)
    }

    open fun removeEventListener(listener: MediaPlayer.MediaPlayerListener) {
        multiPlayerListener.removeListener(listener)
    }

    /**
     * Maps resetErrorCounter to RELOAD_WITH_ERROR_COUNTER_RESET or NONE. Both of these reset the
     * DRM counter in loadStream.
     */
    @UiThread
    override fun playMediaStream(mediaStream: MediaStream, resetErrorCounter: Boolean, mute: Boolean, playbackResume: Boolean, positionMs: Long) {
        loadStream(mediaStream, if (resetErrorCounter) ReloadPolicy.RELOAD_WITH_ERROR_COUNTER_RESET else ReloadPolicy.NONE, mute, playbackResume, positionMs)
    }

    /**
     * All loads go through here: user loads, error reloads and the delayed reload. Only
     * RELOAD_WITHOUT_ERROR_COUNTER_RESET keeps the counter, so repeated errors can escalate
     * towards the limit.
     */
    @UiThread
    private fun loadStream(stream: MediaStream, reloadingType: ReloadPolicy, mute: Boolean, playbackResume: Boolean, positionMs: Long) {
        // These are stored before anything else, so a reload triggered during this call reuses
        // them.
        muted = mute
        replayable = playbackResume
        if (reloadingType == ReloadPolicy.NONE || reloadingType == ReloadPolicy.RELOAD_WITH_ERROR_COUNTER_RESET) {
            drmRetryCounter.reset()
        }
        // The stream gets live window parameters before any comparison, so the comparisons below
        // use the adjusted stream.
        val newMediaStream = drmSessionProvider.withLiveWindowParams(stream)
        trackController.setMediaStream(newMediaStream)
        // mediaStream here is still the previous stream. createPlayer clears it, so these
        // comparisons must happen before that call.
        val bothHaveContent = mediaStream?.mediaContent != null && newMediaStream.mediaContent != null
        val sameMedia = MediaStream.isSameStream(mediaStream, newMediaStream)
        rendererFactoryProvider.selectMode(newMediaStream)
        // Called on every load, including the early return for the same stream below.
        drmRetryCounter.recordError()
        statsCollector.setMediaStream(newMediaStream)

        // already playing the same stream
        if (mediaStream != null && reloadingType == ReloadPolicy.NONE && sameMedia && isPlaying()) {
            // A plain reload of the stream already playing, with the same type and unchanged
            // renderer mode, does nothing further.
            if (mediaStream?.type == newMediaStream.type && !rendererFactoryProvider.hasModeChanged()) {
                return
            }
        }

        // Counts as the same content when isSameStream matches with the same type, or when at
        // least one side has no media content and the URIs match. Only a change of content resets
        // tracks and releases ads.
        val sameContent = (sameMedia && mediaStream?.type == newMediaStream.type) ||
                (!bothHaveContent && mediaStream?.streamUri == newMediaStream.streamUri)
        if (!sameContent) {
            getTrackProvider().reset()
            getAdsPlugin()?.release()
        }

        // The player returned here is idle and empty. mediaStream is then set again because
        // createPlayer cleared it.
        val exoMediaPlayer = createPlayer(newMediaStream, reloadingType)
        mediaStream = newMediaStream
        // Muted loads set volume 0 without asking for focus. Unmuted loads set volume 1 and
        // request audio focus.
        if (mute) {
            exoMediaPlayer.volume = 0f
        } else {
            exoMediaPlayer.volume = 1f
            val focusRequest = AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setOnAudioFocusChangeListener(audioFocusHelper.getFocusListener(this))
                .setAudioAttributes(callback.buildAudioAttributes(newMediaStream))
                .build()
            audioFocusHelper.requestFocus(focusRequest)
        }

        // The stored view is attached to the new player. It is null if none was set or if the soft
        // reference was cleared.
        val videoView = playerViewRef?.get()
        if (videoView != null) {
            attachVideoView(exoMediaPlayer, videoView)
        }

        val mediaSource = streamMediaSourceFactory.createStreamSource(newMediaStream)?.let {
            // After an ad error (the reconfigured flag), the raw source is used so the failing ads
            // are not wrapped again.
            if (drmRetryCounter.isReconfigured()) it else wrapWithAds(newMediaStream, it, videoView)
        }
        // The tracker learns of the load before the source is prepared, so its first events belong
        // to this stream.
        mediaTracker.load(newMediaStream, playbackResume, reloadingType, loadControlConfig, adaptiveConfiguration)
        reporter.clearBufferingHistory()

        // A null source is handled as a player error: the error level is raised and handleError is
        // called with the network state, so it can retry or fail like any other error.
        if (mediaSource != null) {
            exoMediaPlayer.playWhenReady = true
            // Replaces all items with this single source. The start position is left unset here
            // and applied by the seek after prepare.
            exoMediaPlayer.setMediaSources(listOf(mediaSource), 0, C.TIME_UNSET)
            exoMediaPlayer.prepare()
            exoMediaPlayer.seekTo(normalize(positionMs))
        } else {
            drmRetryCounter.incrementErrorLevel()
            handleError(Exception("mPlayer is null"), NetworkUtils.hasInternetAccess())
        }
    }

    /**
     * Wrap the media source with an ads media source when the stream declares a VAST response or uri
     */
    private fun wrapWithAds(mediaStream: MediaStream, mediaSource: MediaSource?, playerView: View?): MediaSource? {
        // A VAST response takes priority over a VAST URI. In both cases the source is wrapped only
        // when a source exists, the view is a PlayerView and the ads plugin is an AdsManager, and
        // the plain source is returned if the plugin gives null.
        val adsPlugin = callback.adReplay
        if (mediaStream.vastResponse != null && mediaSource != null && playerView is PlayerView && adsPlugin is AdsManager) {
            return adsPlugin.createMediaSourceFromVastResponse(mediaSource, mediaStream.vastResponse.toString(), player, playerView) ?: mediaSource
        }
        if (mediaStream.vastUri == null || mediaSource == null || playerView !is PlayerView || adsPlugin !is AdsManager) {
            return mediaSource
        }
        return adsPlugin.createMediaSourceFromVastUrl(mediaSource, mediaStream.vastUri.toString(), player, playerView) ?: mediaSource
    }

    /**
     * Terminate the current MediaStream
     *
     * @param stopAndClean forwarded to the media tracker
     */
    private fun endStream(stopAndClean: Boolean = false) {
        // Removing the pending reload first stops a delayed error reload from replacing whatever
        // gets loaded next.
        mainHandler.removeCallbacks(reloadRunnable)
        // Stop player
        player?.let { exoMediaPlayer->
            exoMediaPlayer.stop()
            // The player is emptied but kept, so createPlayer can reuse it.
            exoMediaPlayer.clearMediaItems()
            mediaTracker.onLoadingChanged(stopAndClean)
        }
        // clear stream
        mediaStream = null
        // The controller is stopped even when there is no player.
        playerController.stop()
        reporter.clearBufferingHistory()
    }

    /**
     * Forward seeks are not clamped here. seekTo limits them only for dynamic (live) windows.
     */
    open fun seekForward(offsetMs: Int) {
        this.seekTo(getPlaybackPosition().getPosition(TimeUnit.MILLISECONDS) + offsetMs)
    }

    /**
     * Backward seeks stop at 0. For example, a position of 3_000 with an offset of 10_000 seeks to
     * 0.
     */
    open fun seekBackward(offsetMs: Int) {
        this.seekTo(max(getPlaybackPosition().getPosition(TimeUnit.MILLISECONDS) - offsetMs, 0L))
    }

    /**
     * Returns null when the callback's ad replay object is not an AdsManager.
     */
    open fun getAdsPlugin(): AdsManager? {
        return callback.adReplay as? AdsManager
    }

    /**
     * Returns the first window of the current timeline
     * throws a [PlayerAccessException] when it cannot be read
     */
    private fun getLastWindow(simpleExoPlayer: ExoPlayer): Timeline.Window {
        // Any failure reading the timeline, such as an empty timeline, is reported as
        // PlayerAccessException so seekTo can fall back to the raw position.
        return try {
            simpleExoPlayer.currentTimeline.getWindow(simpleExoPlayer.currentTimeline.getFirstWindowIndex(false), Timeline.Window())
        } catch (exception: Exception) {
            throw PlayerAccessException()
        }
    }

    /**
     * Pending seek position, or else the current position, in milliseconds
     */
    val positionMs: Long
        get() = maxOf(if (pendingSeekMs > 0) pendingSeekMs else player?.currentPosition ?: 0, 0)

    /**
     * Seek to the requested position in the media
     * @param pos the seek position in milliseconds
     */
    open fun seekTo(pos: Long) {
        // Does nothing without a player, but still clears any pending seek.
        var newPos = pos
        val exoMediaPlayer = player
        if (exoMediaPlayer != null) {
            try {
                getLastWindow(exoMediaPlayer).apply {
                    // Applies only to dynamic windows with a known, non-negative duration. Other
                    // windows seek to the requested position unchanged.
                    if (isDynamic && durationMs >= 0) {
                        // keep the position inside the live window
                        newPos = max(newPos, 10_000L.takeIf { it <= durationMs } ?: 0L)
                        // The upper bound is the window end minus the target offset, or the full
                        // duration when the offset is larger. With duration 60_000 and offset
                        // 20_000, 5_000 becomes 10_000 and 55_000 becomes 40_000. With duration
                        // 8_000, the floor is 0 and the cap is 8_000.
                        val liveEdgeMargin = callback.streamConfig.getTargetOffsetMs()
                        newPos = min(newPos, (durationMs - liveEdgeMargin).takeIf { it >= 0L } ?: durationMs)
                    }
                }
            } catch (exception: PlayerAccessException) {
                // timeline not available, seek to the requested position
            }

            // The tracker gets the clamped position, not the requested one.
            mediaTracker.onSeek(newPos)

            val target = normalize(newPos)
            exoMediaPlayer.seekTo(target)
            reporter.clearBufferingHistory()
        }
        // Cleared after every call, so positionMs goes back to the player's own position.
        pendingSeekMs = -1L
    }

    /**
     * Only the move between zero and non-zero volume changes audio focus. Changing between two
     * non-zero volumes leaves focus as it is.
     */
    open fun setVolume(volume: Float) {
        // did we just exit a mute state?
        if (muted && volume > 0) {
            muted = false
            // request audio focus again
            val focusRequest = AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setOnAudioFocusChangeListener(this.audioFocusHelper.getFocusListener(this))
                .setAudioAttributes(callback.buildAudioAttributes(mediaStream))
                .build()
            this.audioFocusHelper.requestFocus(focusRequest)
        } else if (!muted && volume == 0f) {
            // Going to exactly 0 from unmuted gives up focus. The player volume is still set below
            // in every case.
            muted = true
            audioFocusHelper.abandonFocus()
        }
        // Set volume
        player?.volume = volume
    }

    /**
     * True only while the player wants to play and is buffering or ready. It is false without a
     * player.
     */
    override fun isPlaying(): Boolean {
        return player?.let {
            it.playbackState != Player.STATE_ENDED &&
                    it.playbackState != Player.STATE_IDLE &&
                    it.playWhenReady
        } ?: false
    }

    /**
     * Playback listeners go to the shared media tracker, so they outlive player rebuilds.
     */
    override fun addListener(listener: PlaybackListener) {
        mediaTracker.addTracker(listener)
    }

    override fun removeListener(listener: PlaybackListener) {
        mediaTracker.removeTracker(listener)
    }

    override fun onDrmError(exception: Exception) {
    }

    override fun onAdsLoaderCreated(adsLoader: AdsLoader) {
    }

    override fun onAdsLoaderReleased(adsLoader: AdsLoader) {
    }

    /**
     * Returns 0 without a player. 0 matches none of Player's STATE_ constants, which run from 1 to
     * 4.
     */
    open fun getPlaybackState(): Int = player?.playbackState ?: 0


    /**
     * Without a player, position and content duration are 0 and duration is -1.
     */
    open fun getCurrentPosition(): Long = player?.contentPosition ?: 0
    open fun getContentDuration(): Long = player?.contentDuration ?: 0
    open fun getDuration(): Long = player?.duration ?: -1L

    open fun getPlaybackPosition(): MediaPosition {
        // LIVE and LIVE_RESTART are linear. Every other type, including no stream, is non-linear.
        val mediaType = when (mediaStream?.type) {
            MediaStream.ContentType.LIVE, MediaStream.ContentType.LIVE_RESTART -> MediaPosition.Type.LINEAR
            else -> MediaPosition.Type.NON_LINEAR
        }
        // The start is always 0. The position comes from positionMs, so a pending seek takes
        // priority over the player's position.
        return MediaPosition(0L, positionMs, TimeUnit.MILLISECONDS, mediaType)
    }

    open fun getMediaSession(): MediaSession? = mediaSession

    /**
     * Keeps the session built from [createMediaSessionBuilder]: it is moved onto each new player
     * and released by [stopAndRelease].
     */
    fun setMediaSession(session: MediaSession) {
        // The session is stored only, without any checks.
        mediaSession = session
    }

    open fun createMediaSessionBuilder(): MediaSession.Builder {
        // Without a player, this builds one with no stream. That runs endStream, which sets
        // mediaStream to null.
        return MediaSession.Builder(context, player ?: createPlayer(null, ReloadPolicy.NONE))
    }

    /**
     * Tracks come from the track selector helper. loadStream resets them whenever the content
     * changes.
     */
    open fun getTrackProvider(): MultiLingualTrackProvider = trackSelectorHelper.asTrackSelectorApi()

    open fun isPlayingAd(): Boolean = player?.isPlayingAd ?: false

    /**
     * The tracker is told first, then the player is paused. This is a no-op on the player when
     * none exists.
     */
    open fun pausePlayback() {
        mediaTracker.onPaused()
        this.player?.playWhenReady = false
    }

    @UiThread
    open fun resumePlayback() {
        mediaTracker.onResumed()
        // With a player, resuming only sets playWhenReady. Without one, the last stream kept by
        // stopAndRelease is reloaded through playMediaStream.
        val exoMediaPlayer = player
        if (exoMediaPlayer != null) {
            exoMediaPlayer.playWhenReady = true
        } else {
            // Without a player, the last stream is reloaded from the start with a fresh counter,
            // since ReloadPolicy.NONE resets it.
            mediaStream?.let {
                drmRetryCounter.reset()
                reporter.clearBufferingHistory()
                playMediaStream(it, false)
            }
        }
    }

    @UiThread
    open fun setVideoView(videoView: View) {
        System.currentTimeMillis()

        // A soft reference, so a view collected under memory pressure is no longer attached to
        // later players.
        playerViewRef = SoftReference<View>(videoView)
        // Embedded subtitle styles are turned off only for a PlayerView.
        val isPlayerView = videoView is PlayerView
        if (isPlayerView) {
            (videoView as PlayerView).subtitleView?.apply {
                setApplyEmbeddedStyles(false)
            }
        }

        // Secure output is applied only to a SurfaceView and only when the callback asks for it.
        if (callback.isSecureSurface && videoView is SurfaceView) {
            videoView.setSecure(true)
        }

        // Without a player, the view is attached later, when loadStream builds one.
        val exoMediaPlayer = player
        exoMediaPlayer?.let {
            attachVideoView(it, videoView)
        }

        // attach the view to the player controller
        playerController.attachView(videoView)

        val adsPlugin = callback.adReplay
        // The ads plugin gets this instance as listener and the view, but only for a PlayerView.
        if (adsPlugin is AdsManager && isPlayerView) {
            adsPlugin.setListener(this)
            adsPlugin.attachPlayerView(videoView as PlayerView)
        }
    }

    /**
     * Each new player needs this, because clearVideoView detaches the view before the old player
     * is released.
     */
    @UiThread
    private fun attachVideoView(exoMediaPlayer: ExoPlayer, videoView: View) {
        // set size for anamorphic resolution
        trackSelectorHelper.updatePlayerViewSize(videoView)
        // TextureView and SurfaceView are set directly. A PlayerView takes the player from the
        // previously stored PlayerView through switchTargetView.
        when (videoView) {
            is TextureView -> {
                exoMediaPlayer.setVideoTextureView(videoView)
            }
            is SurfaceView -> {
                exoMediaPlayer.setVideoSurfaceView(videoView)
            }
            is PlayerView -> {
                val playerView = playerView
                PlayerView.switchTargetView(exoMediaPlayer, playerView?.get(), videoView)
                this.playerView = SoftReference(videoView)
            }
        }

        // check for keepScreenOn
        if (videoView.context is Activity) {
            (videoView.context as Activity).window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // The keep-screen-on flag is added only when the view's context is an Activity, and
            // each time it is added an explicit-report event is sent.
            val eventBuilder = Event.builder()
                .setType("example-player")
                .setKey("keep_screen_on_add")
                .setExplicitReportOnly(true)
            callback.playbackCallbacks?.eventRepository?.onEvent(
                eventBuilder.build()
            )
        }
    }

    /**
     * Reverses attachVideoView for the current player. It does nothing without a player or when
     * the soft reference was cleared.
     */
    private fun clearVideoView() {
        player?.let { exoMediaPlayer ->
            playerViewRef?.get()?.let { videoView ->
                when (videoView) {
                    is TextureView -> {
                        exoMediaPlayer.clearVideoTextureView(videoView)
                    }
                    is SurfaceView -> {
                        exoMediaPlayer.clearVideoSurfaceView(videoView)
                    }
                    is PlayerView -> {
                        // The PlayerView is paused and its player reference removed, and the
                        // stored PlayerView is forgotten, so the next attach does not switch from
                        // it.
                        videoView.let {playerView ->
                            exoMediaPlayer.clearVideoSurface()
                            playerView.onPause()
                            playerView.player = null
                            this.playerView = null
                        }
                    }
                }
                // check for keepScreenOn
                if (videoView.context is Activity) {
                    (videoView.context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    // The screen flag is cleared from the same Activity that received it, and an
                    // explicit-report event is sent.
                    val eventBuilder = Event.builder()
                        .setType("example-player")
                        .setKey("keep_screen_on_clear")
                        .setExplicitReportOnly(true)
                    callback.playbackCallbacks?.eventRepository?.onEvent(
                        eventBuilder.build()
                    )
                }
            }
        }
    }

    /**
     * Subclasses must call super so every listener, the DRM sessions and the ads plugin are
     * detached from the released player.
     */
    @CallSuper
    protected open fun releasePlayer(exoMediaPlayer: ExoPlayer) {
        // release the player
        exoMediaPlayer.stop()
        // Stop and release run before the listeners are removed, so listeners can still see the
        // final state change.
        exoMediaPlayer.release()
        exoMediaPlayer.removeAnalyticsListener(playerAnalyticsListener)
        exoMediaPlayer.removeAnalyticsListener(mediaTracker.analyticsListener)
        exoMediaPlayer.removeAnalyticsListener(trackSelectorHelper)
        exoMediaPlayer.removeAnalyticsListener(statsCollector)
        // The same list that onPlayerCreated added is removed here.
        analyticsListeners.forEach { exoMediaPlayer.removeAnalyticsListener(it) }
        // After the listeners are removed, the ads plugin is detached, the kept track selector is
        // re-initialised with an empty invalidation listener and the shared bandwidth meter, and
        // all DRM sessions are released. Only then are PlayerListeners notified.
        exoMediaPlayer.removeListener(scte35Listener)
        // detach the ads plugin from the current player
        getAdsPlugin()?.setPlayer(null)
        // reset the current trackSelector
        trackSelector?.init({ }, bandwidthMeter)
        // destroy DRM sessions
        drmSessionProvider.releaseAll()
        // notify listeners that we are released !
        notifyListenersReleased(exoMediaPlayer)
    }

    /**
     * Registered at once on the current player and stored for every player built later.
     */
    fun addAnalyticsListener(analyticsListener: AnalyticsListener) {
        analyticsListeners.add(analyticsListener)
        player?.let {
            it.addAnalyticsListener(analyticsListener)
        }
    }

    /**
     * Removes one stored occurrence and detaches it from the current player, if there is one.
     */
    fun removeAnalyticsListener(analyticsListener: AnalyticsListener) {
        analyticsListeners.remove(analyticsListener)
        player?.removeAnalyticsListener(analyticsListener)
    }

    /**
     * The request goes to the track selector helper, which reads the quality back through the
     * three getters below.
     */
    open fun setVideoQuality(videoPixelQuality: VideoPixelQuality) {
        this.trackSelectorHelper.setVideoQuality(videoPixelQuality)
    }

    open fun getVideoQuality(): VideoPixelQuality.Quality? = this.trackSelectorHelper.playingVideoQuality
    open fun getVideoQualities(): List<VideoPixelQuality> = this.trackSelectorHelper.videoQualities
    open fun getSelectedVideoQuality(): VideoPixelQuality = this.trackSelectorHelper.getSelectedVideoQuality()

    /**
     * Keeps the player for reuse. Only stopAndRelease releases it.
     */
    @UiThread
    override fun stop() = this.stopInternal()

    /**
     * After this the player is null but mediaStream still holds the last stream, which lets
     * resumePlayback reload it.
     */
    open fun stopAndRelease() {
        // endStream clears the stream; it is kept so that resumePlayback can reload it.
        val lastStream = mediaStream
        // Ends the stream, detaches the view and gives up focus before the player is released.
        stopInternal()
        player?.let {
            releasePlayer(it)
        }
        player = null
        mediaStream = lastStream

        // and do the same with the AdsPlugin
        getAdsPlugin()?.release()

        // also release MediaSession if any
        mediaSession?.release()
        // The session is released and cleared, so createPlayer no longer moves it to a new player.
        mediaSession = null
    }

    /**
     * Shared by stop and stopAndRelease. Subclasses can override it to add cleanup that both use.
     */
    protected open fun stopInternal() {
        endStream()
        clearVideoView()
        audioFocusHelper.abandonFocus()
    }

    /**
     * Interface notified when a player is created or released
     */
    interface PlayerListener {
        /**
         * Called from onPlayerCreated, from addPlayerListener when a player already exists, and
         * from releasePlayer.
         */
        @UiThread
        fun onPlayerReady(simpleExoPlayer: ExoPlayer)

        @UiThread
        fun onPlayerReleased(simpleExoPlayer: ExoPlayer)
    }

    /**
     * Exception thrown when the current timeline window cannot be read
     */
    class PlayerAccessException : Exception()

    companion object {

        private val LOG = LoggerFactory.getLogger(ExoMediaPlayer::class.java)

        /**
         * Checks only the message text. It matches an HTTP 403 response code or the second marker
         * string, and a null message is never forbidden.
         */
        private fun isDrmForbidden(exception: DrmSession.DrmSessionException): Boolean {
            return exception.message?.let {
                it.contains("Response code: 403") || it.contains("WC0201")
            } ?: false
        }

        private fun isSmallScreen(context: Context): Boolean {
            // Tablets never count as small, whatever their pixel size.
            val isTablet = ColorUtil.isTablet(context)
            return if (isTablet){
                false
            } else {
                val displayMetrics = DisplayUtil.getDefaultMetrics(context)
                val w = displayMetrics.widthPixels
                val h = displayMetrics.heightPixels
                // In landscape, small means below 1080 by 720, so 960x540 is small and 1280x720 is
                // not. A square display uses the portrait test, so 700x700 is small.
                if (w > h) {
                    w < 1080 && h < 720
                } else {
                    w < 720 && h < 1080
                }
            }
        }

        /**
         * Whether the licence server refused the session because the account has reached its
         * number of devices: a refused licence request whose error names GAIA_MAX_DEVICE, found
         * anywhere in the cause chain.
         */
        fun isMaxDevicesError(exception: Throwable): Boolean {
            // The exception itself is checked first, then each cause in turn until the chain ends.
            var cause: Throwable? = exception
            while (cause != null) {
                if (cause is HttpDataSource.InvalidResponseCodeException &&
                    cause.toInvalidResponseError().appExceptionId == "GAIA_MAX_DEVICE") {
                    return true
                }
                cause = cause.cause
            }
            return false
        }

        /**
         * @param exception the error to inspect, its causes included
         */
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        fun isVideoMemoryLimited(exception: Throwable): Boolean {
            // A message containing the marker string is enough, at any depth.
            val message = exception.message
            if (message != null && message.contains("WC0201")) {
                return true
            }
            // A DRM session exception is decided by its own message and is not searched further.
            // Any other exception is checked through its cause, and a missing cause gives false.
            return when(exception) {
                is DrmSession.DrmSessionException -> isDrmForbidden(exception)
                else -> exception.cause?.let { isVideoMemoryLimited(it) } ?: false
            }
        }

    }

}
