/*
 * Drives the player's control overlay on a Media3 PlayerView. It finds the control views by id and
 * sends every click through one handler to a PlayerControlListener. Touches on a separate progress
 * layer go through GestureController, which changes volume and brightness and toggles the
 * controller. Mode changes (seek mode, fullscreen, play/pause) write each wanted visibility into
 * visibilityCache by view id, and the views take those values immediately only while no ad mode is
 * set and no ad is playing. The ad paths hide views directly and snapshot the cache before doing
 * so; on exit, refreshControlVisibility restores the cached values and applySeekEnabled restores
 * seek from seekEnabledCache.
 */
package app.ads.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.media.AudioManager
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.media3.ui.PlayerView
import app.activityhelper.AnalyticsTracker
import app.extension.increaseHitArea
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.glide.GlideWith
import app.glide.Ids
import app.glide.NotificationIconRes
import app.glide.StringResources
import app.glide.Drawables
import com.dalrera.android.tv.live.model.Channel
import com.welvelia.android.gen8.core.app.widget.PlayerRemoteView
import com.welvelia.android.gen8.core.app.widget.PlayerSeekBar
import com.welvelia.android.gen8.core.app.widget.gesturecontrol.VerticalProgressBar
import device.BrightnessController
import device.VolumeController
import player.gesture.GestureController
import sheet.TintedBackgroundDrawable

/**
 * Owns all UI-side presentation and wiring for the player controls overlay:
 * - view references, sizing, visibility, gestures (volume + brightness)
 * - mode-driven visibility (VOD / live / portrait / VAST / SCTE-35)
 * - translation between model state (flags) and Views
 */
class PlayerOverlayController(
    private val playerView: PlayerView,
    mediaProgressLayerView: View,
    private val pipSupported: Boolean
) : View.OnClickListener {

    /**
     * Every callback has an empty default body, so an implementer overrides only the ones it
     * needs. onClick, and the remote view's listener set up in init, call them on the UI thread.
     */
    interface PlayerControlListener {
        @UiThread fun onPlayClick() {}
        @UiThread fun onPauseClick() {}
        @UiThread fun onSkipForwardClick() {}
        @UiThread fun onRewindClick() {}

        @UiThread fun onChannelUpClick() {}
        @UiThread fun onChannelDownClick() {}
        @UiThread fun onChannelSelected(channel: Channel) {}

        @UiThread fun onNextClick() {}
        @UiThread fun onPreviousClick() {}

        @UiThread fun onAdPreviousClick() {}
        @UiThread fun onAdNextClick() {}

        @UiThread fun onSubtitleClick() {}
        @UiThread fun onLiveClick() {}

        @UiThread fun onInfoClick() {}
        @UiThread fun onSettingsClick() {}
        @UiThread fun onLockClick() {}
        @UiThread fun onMuteClick() {}
        @UiThread fun onFullscreenClick() {}

        @UiThread fun onBackClick() {}

        @UiThread fun onPlayClickAction() {}
        @UiThread fun onVideoZoomChanged() {}
        @UiThread fun onUnlockClick() {}
        @UiThread fun onPictureInPictureClick() {}
    }

    /**
     * applyAdModeVisibility handles each value differently. VAST hides nearly every control and
     * locks the seek bar. SCTE350 only hides previous/next and locks seeking. NONE restores the
     * cached controls when no ad is playing.
     */
    enum class AdMode { VAST, SCTE350, NONE }

    /**
     * applySeekMode sorts these values into four visibility layouts. isLiveSeekMode treats only
     * LIVE_WITH_RESTART, LIVE_WITH_RESTART_AND_IN_PAST and RESTART_IN_PAST as live.
     */
    enum class SeekMode(private val mode: Int) {
        NO_SEEK(0),
        LIVE_NO_RESTART(1),
        LIVE_NO_RESTART_AND_IN_PAST(2),
        LIVE_WITH_RESTART_AND_IN_PAST(3),
        LIVE_WITH_RESTART(4),
        RESTART_IN_PAST(5),
        VOD(6),
        VOD_PORTRAIT(7),
    }

    /**
     * The layer that receives gesture touches and shows the volume and brightness bars. Its
     * context supplies resources, the audio service and the brightness controller.
     */
    private val progressLayer: View = mediaProgressLayerView
    private var controlListener: PlayerControlListener? = null

    /**
     * Set by enterAdPlayback and cleared by exitAdPlayback. While true, the cache-driven methods
     * update visibilityCache but leave the views alone, and the gestures do nothing.
     */
    private var adPlaying: Boolean = false
    private var brightnessController: BrightnessController? = null

    /**
     * The last brightness a gesture applied, which reapplyBrightness uses again. While it is null,
     * no gesture has set brightness and reapplyBrightness does nothing.
     */
    private var brightnessLevelCache: Float? = null

    /**
     * These flags remember what was last requested, so setFullscreen can work out the poster,
     * title, subtitle and lock visibility again whenever the mode flips.
     */
    private var hasPoster: Boolean = false
    private var titleVisible: Boolean = false
    private var secondaryTextShown: Boolean = false
    private var iconShown: Boolean = false
    /**
     * Starts as false. The volume, brightness and swipe gestures act only while it is true.
     */
    private var fullscreen: Boolean = false

    private var seekMode: SeekMode = SeekMode.NO_SEEK
    private var adMode: AdMode = AdMode.NONE

    /**
     * Points at the same PlayerView that was passed in. It is used for showing and hiding the
     * Media3 controller and for its auto-show flag.
     */
    private var controllerView: PlayerView = playerView

    /**
     * The VolumeController is built on the first volume query, not at construction.
     */
    private val lazyIndicator: kotlin.Lazy<VolumeController> =
        lazy { VolumeController(progressLayer.context) }

    /**
     * The seek-enabled state that applySeekEnabled restores after an ad. updateSeekEnabled writes
     * it, either from a seek mode or from the live seek bar.
     */
    private var seekEnabledCache: Boolean = true
    /**
     * Maps a view id to a View visibility constant. For example, cacheVisibility(buttonPlay,
     * View.VISIBLE) followed by restoreVisibility(buttonPlay) makes the play button visible. A
     * view with no entry is left untouched.
     */
    private val visibilityCache = HashMap<Int, Int>()

    private var topBar: View? = null
    private var buttonPause: ImageView? = null
    private var buttonPlay: ImageView? = null
    private var seek: PlayerSeekBar? = null
    private var buttonSettings: ImageView? = null
    private var buttonRewind: View? = null
    private var buttonFastForward: View? = null
    private var buttonChannelUp: View? = null
    private var buttonChannelDown: View? = null
    private var textChannel: TextView? = null
    private var playerRemoteView: PlayerRemoteView? = null
    private var textLive: TextView? = null
    private var textSubtitle: TextView? = null
    private var buttonInfo: ImageView? = null
    private var buttonLock: ImageView? = null
    private var controlsBackground: TintedBackgroundDrawable? = null
    private var buttonBack: View? = null
    private var buttonSkipForward: View? = null
    private var buttonMute: ImageView? = null
    private var buttonPip: View? = null
    private var buttonFullscreen: View? = null
    private var buttonAdPrevious: View? = null
    private var buttonAdNext: View? = null
    private var buttonPrevious: ImageView? = null
    private var buttonNext: ImageView? = null
    private var textElapsedTime: TextView? = null
    private var textDuration: TextView? = null
    private var textRemainingTime: TextView? = null
    private var textDescription: TextView? = null
    private var imagePoster: ImageView? = null
    private var textTopBarMessage: TextView? = null

    /**
     * onGestureEnd hides this view if it is visible.
     */
    private var activeView: View? = null

    // Overlay progress UI
    private lateinit var volumeProgressBar: VerticalProgressBar
    /**
     * init reads these four views from the progress layer, so that layer is expected to contain
     * all four ids.
     */
    private lateinit var volumeProgressValue: TextView
    private lateinit var brightnessProgressBar: VerticalProgressBar
    private lateinit var brightnessProgressValue: TextView

    /**
     * Connects GestureController to the volume and brightness handling and to showing or hiding
     * the controller.
     */
    private val gestureListener: GestureController.GestureListener
    private var gestureController: GestureController

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(PlayerOverlayController::class.java)
    }

    /**
     * Steps run in this order: look up the views, set the first pip/fullscreen state, enlarge hit
     * areas, bind clicks, attach the layer's touch listener, seed the cache and apply it, then
     * build the gesture listener and controller. The touch lambda reads gestureController only
     * when a touch arrives, which is after init has assigned it.
     */
    init {
        topBar = playerView.findViewById(Ids.playerTopBar)
        buttonPause = playerView.findViewById(Ids.playerPause)
        buttonPlay = playerView.findViewById(Ids.playerPlay)
        // This cast throws if the layout has no seek view, while the other lookups simply leave
        // null.
        seek = playerView.findViewById<View>(Ids.playerSeek) as PlayerSeekBar
        buttonSettings = playerView.findViewById(Ids.playerSettings)
        buttonRewind = playerView.findViewById(Ids.playerRewind)
        buttonFastForward = playerView.findViewById(Ids.playerFastForward)
        buttonChannelUp = playerView.findViewById(Ids.playerChannelUp)
        buttonChannelDown = playerView.findViewById(Ids.playerChannelDown)
        textChannel = playerView.findViewById(Ids.playerChannelText)
        playerRemoteView = playerView.findViewById(Ids.playerRemoteView)
        // The lambda reads controlListener at call time, so a listener set after construction
        // still receives channel picks.
        playerRemoteView?.playerRemoteListener = (object : PlayerRemoteView.Listener {
            override fun onChannelSelected(channel: Channel) {
                controlListener?.onChannelSelected(channel)
            }
        })
        textLive = playerView.findViewById(Ids.playerLiveText)
        textSubtitle = playerView.findViewById(Ids.playerSubtitleText)
        buttonInfo = playerView.findViewById(Ids.playerInfo)
        buttonLock = playerView.findViewById(Ids.playerLock)
        // A tinted black drawable is set as the background of the controls-background view, if the
        // layout has one.
        controlsBackground = TintedBackgroundDrawable(playerView.resources, android.R.color.black)
        playerView.findViewById<View>(Ids.playerControlsBackground)?.background = controlsBackground
        buttonBack = playerView.findViewById(Ids.playerBack)
        buttonSkipForward = playerView.findViewById(Ids.playerSkipForward)
        buttonMute = playerView.findViewById(Ids.playerMute)
        buttonPip = playerView.findViewById(Ids.playerPip)
        buttonFullscreen = playerView.findViewById(Ids.playerFullscreen)

        // fullscreen is still false here. With pip support the fullscreen button shows and pip is
        // hidden; without it both are gone. setFullscreen works this out again later.
        if (pipSupported) {
            if (fullscreen) {
                buttonPip?.makeVisible()
                buttonFullscreen?.makeGone()
            } else {
                buttonPip?.makeGone()
                buttonFullscreen?.makeVisible()
            }
        } else {
            buttonPip?.makeGone()
            buttonFullscreen?.makeGone()
        }

        buttonAdPrevious = playerView.findViewById(Ids.playerAdPrevious)
        buttonAdNext = playerView.findViewById(Ids.playerAdNext)
        buttonPrevious = playerView.findViewById(Ids.playerPrevious)
        buttonNext = playerView.findViewById(Ids.playerNext)
        textElapsedTime = playerView.findViewById(Ids.playerElapsedTime)
        textDuration = playerView.findViewById(Ids.playerDuration)
        textRemainingTime = playerView.findViewById(Ids.playerRemainingTime)
        textDescription = playerView.findViewById(Ids.playerDescription)
        imagePoster = playerView.findViewById(Ids.playerPoster)

        // Enlarges the touch areas of the small icon controls before their click listeners are
        // bound.
        roundCornersAll()

        // Every clickable view shares this controller as its listener, and onClick dispatches on
        // the view id.
        bindClick(buttonSettings, this)
        bindClick(buttonRewind, this)
        bindClick(buttonBack, this)
        bindClick(buttonSkipForward, this)
        bindClick(buttonMute, this)
        bindClick(buttonPip, this)
        bindClick(buttonFullscreen, this)
        bindClick(buttonAdPrevious, this)
        bindClick(buttonAdNext, this)
        bindClick(buttonChannelUp, this)
        bindClick(buttonChannelDown, this)
        bindClick(textChannel, this)
        bindClick(textLive, this)
        bindClick(textSubtitle, this)
        bindClick(buttonInfo, this)
        bindClick(buttonLock, this)
        bindClick(buttonPause, this)
        bindClick(buttonPlay, this)
        bindClick(buttonPrevious, this)
        bindClick(buttonNext, this)

        // Volume/brightness gestures
        volumeProgressBar = mediaProgressLayerView.findViewById(Ids.playerVolumeProgress)
        volumeProgressValue = mediaProgressLayerView.findViewById(Ids.playerVolumeValue)
        brightnessProgressBar = mediaProgressLayerView.findViewById(Ids.playerBrightnessProgress)
        brightnessProgressValue = mediaProgressLayerView.findViewById(Ids.playerBrightnessValue)
        // Touches on the progress layer go to the gesture controller. setFullscreen(false) removes
        // this listener and setFullscreen(true) attaches it again.
        progressLayer.setOnTouchListener { v, ev -> handleTouch(v, ev) }

        // Looked up inside topBar, so it stays null when the top bar is missing.
        textTopBarMessage = topBar?.findViewById(Ids.playerTopBarMessage)

        // The starting cache shows play and hides pause. Skip-forward, back, pip and fullscreen
        // get no entry here, so the refresh below leaves them as init or the layout set them.
        cacheVisibility(buttonPause, View.GONE)
        cacheVisibility(buttonPlay, View.VISIBLE)

        cacheVisibility(buttonRewind, View.GONE)
        cacheVisibility(buttonSettings, View.INVISIBLE)
        cacheVisibility(buttonFastForward, View.GONE)
        cacheVisibility(textLive, View.GONE)
        cacheVisibility(textSubtitle, View.VISIBLE)
        cacheVisibility(buttonLock, View.INVISIBLE)
        cacheVisibility(buttonPrevious, View.GONE)
        cacheVisibility(buttonNext, View.GONE)
        cacheVisibility(buttonMute, View.VISIBLE)
        cacheVisibility(buttonInfo, View.VISIBLE)
        cacheVisibility(textDescription, View.GONE)
        cacheVisibility(imagePoster, View.GONE)
        cacheVisibility(buttonAdPrevious, View.GONE)
        cacheVisibility(buttonAdNext, View.GONE)

        refreshControlVisibility()

        // getBrightness falls back to 0f when no brightness controller exists. getMaxBrightness is
        // 1f, which gives the brightness bar a maximum of 100.
        gestureListener = object : GestureController.GestureListener {
            override fun getMaxVolume(): Int =
                lazyIndicator.value.getMaxVolume()
            override fun getVolume(): Int =
                lazyIndicator.value.getVolume()
            override fun getBrightness(): Float =
                ensureBrightnessController()?.getBrightness() ?: 0f
            override fun getMaxBrightness(): Float =
                1f

            // setupVolumeBar first sets the bar maximum from STREAM_MUSIC. That maximum is then
            // overwritten by VolumeController's maximum, so the latter wins for the level shown.
            override fun onVolumeChanged(volume: Int) {
                if (!adPlaying && fullscreen) {
                    setupVolumeBar()
                    lazyIndicator.value.setVolume(volume)
                    volumeProgressBar.max = getMaxVolume()
                    showVolumeBar(volume)
                    // Each change posts another fade. Whichever posted fade runs first calls
                    // removeCallbacks for the rest before it animates.
                    progressLayer.postDelayed(hideAction, 200)
                }
            }

            override fun setBrightness(brightness: Float) {
                if (!adPlaying && fullscreen) {
                    applyBrightnessTint()
                    // Brightness is applied with a floor of 0.01, but the bar shows the raw value.
                    // An input of 0.005 applies 0.01 and shows 0, and an input of 0.42 applies
                    // 0.42 and shows 42.
                    val value = if (brightness < 0.01f) 0.01f else brightness
                    this@PlayerOverlayController.setBrightness(value)
                    brightnessProgressBar.max = (getMaxBrightness() * 100).toInt()
                    setBrightnessLevel((brightness * 100).toInt())
                    progressLayer.postDelayed(hideAction, 200)
                }
            }

            // A forward swipe acts as a tap on the live text, but only when that text is visible
            // and the player is fullscreen.
            override fun onSwipeForward() {
                if (textLive?.visibility == View.VISIBLE && fullscreen) {
                    controlListener?.onLiveClick()
                }
            }

            override fun onSwipeBack() = Unit

            override fun onModeChange(previousMode: GestureController.GestureMode, currentMode: GestureController.GestureMode) = Unit

            override fun onAbsoluteStart(x: Int, y: Int) = Unit
            override fun onAbsoluteMove(x: Int, width: Int, y: Int, height: Int) = Unit
            override fun onAbsoluteSwipe(x1: Int, y1: Int, x2: Int, y2: Int) = Unit
            override fun getWidth(): Int = progressLayer.width
            override fun getHeight(): Int = progressLayer.height

            // Works as a tap toggle. If the controller is fully visible, an open remote view is
            // closed first and the controller stays up; otherwise the controller is hidden. If the
            // controller is not fully visible, it is shown.
            @SuppressLint("UnsafeOptInUsageError")
            override fun onGestureEnd() {
                activeView?.let {
                    if (it.visibility == View.VISIBLE) it.makeGone()
                }

                if (playerView.isControllerFullyVisible) {
                    if (playerRemoteView?.isShown == true) {
                        playerRemoteView?.makeGone()
                    } else {
                        hidePlayerController()
                    }
                } else {
                    showPlayerController()
                }
            }
        }

        // Created last because it needs the listener built just above.
        gestureController = GestureController(progressLayer.context, gestureListener)
    }

    /**
     * Enlarges the touch area of each icon control by 10f. Play, pause, previous, next, the
     * channel controls and the text views are not enlarged.
     */
    private fun roundCornersAll() {
        buttonSettings?.increaseHitArea(10f)
        buttonRewind?.increaseHitArea(10f)
        buttonBack?.increaseHitArea(10f)
        buttonSkipForward?.increaseHitArea(10f)
        buttonMute?.increaseHitArea(10f)
        buttonPip?.increaseHitArea(10f)
        buttonFullscreen?.increaseHitArea(10f)
        buttonAdPrevious?.increaseHitArea(10f)
        buttonAdNext?.increaseHitArea(10f)
        buttonLock?.increaseHitArea(10f)
        buttonInfo?.increaseHitArea(10f)
    }

    /**
     * The gesture controller's result tells the framework whether the touch was consumed.
     */
    private fun handleTouch(view: View, event: MotionEvent): Boolean = gestureController.onTouchEvent(event)

    /**
     * A single Runnable instance, so that removeCallbacks can match the runs posted earlier.
     */
    private val hideAction = Runnable { fadeOutProgressLayer() }

    /**
     * Fades the layer out over 900 ms. Because fillAfter is set, the layer stays at alpha 0 after
     * the fade, though its visibility property does not change.
     */
    private fun fadeOutProgressLayer() {
        progressLayer.removeCallbacks(hideAction)
        val anim = AlphaAnimation(1f, 0f)
        anim.setAnimationListener(FadeAnimationListener())
        anim.duration = 900
        anim.fillAfter = true
        progressLayer.startAnimation(anim)
    }

    /**
     * Disabling the seek bar also hides its thumb. This call does not update seekEnabledCache, so
     * a later applySeekEnabled can overwrite it.
     */
    fun setSeekEnabled(enabled: Boolean) {
        seek?.setEnabled(enabled)
        seek?.setHideThumb(!enabled)
    }

    /**
     * Applies the cached visibility to each control view. Views that have no cache entry keep
     * their current state.
     */
    private fun refreshControlVisibility() {
        for (view in getControlViews()) {
            restoreVisibility(view)
        }
    }

    private fun applySeekEnabled() {
        setSeekEnabled(seekEnabledCache)
    }

    /**
     * Does nothing for a null view or for an id with no cached value.
     */
    private fun restoreVisibility(view: View?) {
        view?.let { target ->
            visibilityCache[target.id]?.let { target.visibility = it }
        }
    }

    /**
     * Snapshots the real visibility of every control view into the cache. It returns early during
     * an ad mode or ad playback, so the hidden ad states never overwrite the values that will be
     * restored.
     */
    private fun captureVisibility() {
        if (adMode != AdMode.NONE || adPlaying) return
        for (view in getControlViews()) {
            cacheVisibility(view, null)
        }
    }

    /**
     * A null argument copies the seek bar's current enabled state, or false if there is no seek
     * bar.
     */
    private fun updateSeekEnabled(enabled: Boolean?) {
        seekEnabledCache = enabled ?: (seek?.isEnabled ?: false)
    }

    /**
     * A null visibility records the view's current visibility instead of a chosen one.
     */
    private fun cacheVisibility(view: View?, visibility: Int?) {
        view?.let {
            visibilityCache[it.id] = visibility ?: it.visibility
        }
    }

    /**
     * The volume and brightness bars exclude each other: showing one hides the other.
     */
    private fun setVolumeLevel(level: Int) {
        volumeProgressBar.progress = level
        volumeProgressValue.text = level.toString()
        brightnessProgressBar.makeGone()
        brightnessProgressValue.makeGone()
        volumeProgressBar.makeVisible()
        volumeProgressValue.makeVisible()
    }

    private fun setBrightnessLevel(level: Int) {
        brightnessProgressBar.progress = level
        brightnessProgressValue.text = level.toString()
        brightnessProgressBar.makeVisible()
        brightnessProgressValue.makeVisible()
        volumeProgressBar.makeGone()
        volumeProgressValue.makeGone()
    }

    /**
     * The maximum is set only if the audio service is available. The bar is then tinted with the
     * progress color.
     */
    private fun setupVolumeBar() {
        val audio = progressLayer.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        audio?.let {
            volumeProgressBar.max = it.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        }
        val color = ContextCompat.getColor(progressLayer.context, NotificationIconRes.playerProgressTint)
        tintProgressBar(color, volumeProgressBar)
    }

    private fun applyBrightnessTint() {
        val color = ContextCompat.getColor(progressLayer.context, NotificationIconRes.playerProgressTint)
        tintProgressBar(color, brightnessProgressBar)
    }

    /**
     * The progress drawable must be a LayerDrawable. Only its last layer is tinted, with SRC_IN,
     * which keeps that layer's shape but replaces its color. With three layers, for example, index
     * 2 is tinted.
     */
    private fun tintProgressBar(color: Int, progressBar: VerticalProgressBar) {
        val drawable = progressBar.progressDrawable as LayerDrawable
        if (drawable.numberOfLayers > 0) {
            val last = drawable.getDrawable(drawable.numberOfLayers - 1)
            last.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * The 18 views that the cache refresh and the snapshot cover. The ad previous/next buttons and
     * the channel controls are not in this list; the ad paths set the ad buttons directly.
     */
    private fun getControlViews(): List<View?> = listOf(
        buttonPause, buttonPlay, buttonRewind, buttonSettings, buttonFastForward,
        textLive, buttonLock, textSubtitle, buttonPrevious, buttonNext,
        buttonMute, buttonInfo, buttonSkipForward, buttonBack, textDescription,
        imagePoster, buttonPip, buttonFullscreen
    )

    /**
     * Null-safe. A null listener detaches the click handler.
     */
    private fun bindClick(view: View?, listener: View.OnClickListener?) {
        view?.setOnClickListener(listener)
    }

    /** Set the controls callback target. */
    fun setControlListener(listener: PlayerControlListener?) {
        this.controlListener = listener
    }

    /**
     * Created on first use, and only when the layer's context is an Activity. Otherwise it returns
     * null and every brightness call becomes a no-op.
     */
    private fun ensureBrightnessController(): BrightnessController? {
        val context = progressLayer.context
        if (brightnessController == null && context is Activity) {
            brightnessController = BrightnessController.create(context)
        }
        return brightnessController
    }

    /**
     * The value is cached before it is applied, so reapplyBrightness can restore it later, for
     * example when setFullscreen(true) runs.
     */
    private fun setBrightness(value: Float) {
        brightnessLevelCache = value
        val controller = ensureBrightnessController()
        controller?.setBrightness(value)
    }

    /**
     * Does nothing until a gesture has set a brightness. releaseBrightnessController does not
     * clear the cached value, so re-entering fullscreen restores it.
     */
    fun reapplyBrightness() {
        val cached = brightnessLevelCache ?: return
        val controller = ensureBrightnessController()
        controller?.setBrightness(cached)
    }

    private fun getLazyIndicator(): VolumeController = lazyIndicator.value

    /**
     * At volume 0 the number is blanked and a muted icon is drawn at the text's end. Any other
     * level shows the number with the normal volume icon.
     */
    private fun showVolumeBar(volume: Int) {
        progressLayer.makeVisible()
        setVolumeLevel(volume)
        if (volume == 0) {
            volumeProgressValue.text = ""
            volumeProgressValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawables.icVolumeLevelMuted, 0)
        } else {
            volumeProgressValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawables.icVolumeLevel, 0)
        }
    }

    /**
     * Also closes the channel remote view, so it never stays open over a hidden controller.
     */
    @SuppressLint("UnsafeOptInUsageError")
    fun hidePlayerController() {
        playerRemoteView?.makeGone()
        controllerView.hideController()
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun showPlayerController() {
        controllerView.showController()
    }

    /**
     * The public entry point to showing the controller.
     */
    fun showController() = showPlayerController()

    /** True while an ad (VAST or SCTE-35) drives the controls. */
    val isAdMode: Boolean get() = adMode != AdMode.NONE

    /** Locks the controls: the controller no longer shows itself on touch. */
    @SuppressLint("UnsafeOptInUsageError")
    fun lockControls() {
        controllerView.controllerAutoShow = false
        hidePlayerController()
    }

    /**
     * Reverses lockControls by restoring auto-show and showing the controller at once.
     */
    @SuppressLint("UnsafeOptInUsageError")
    fun unlockControls() {
        controllerView.controllerAutoShow = true
        showPlayerController()
    }

    /**
     * The channel list is passed only to the remote view.
     */
    fun setChannels(channels: List<Channel>) {
        playerRemoteView?.setChannels(channels)
    }

    /**
     * A null channel or a missing number gives an empty string. The channel text then shows the
     * fixed fallback literal, while the remote view receives the empty string and a null title.
     */
    fun setChannelInfo(channel: Channel?) {
        val shown = channel?.getNumber()?.toString() ?: ""
        val channelText = textChannel
        val safeNumber = if (TextUtils.isEmpty(shown)) "123" else shown
        channelText?.text = safeNumber
        playerRemoteView?.setTitles(shown, channel?.title)
    }

    /**
     * Sets the change listener and the touch listener on the seek bar directly. Either may be null
     * to detach it.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setSeekListeners(
        plainListener: SeekBar.OnSeekBarChangeListener?,
        touchListener: View.OnTouchListener?
    ) {
        seek?.setOnSeekBarChangeListener(plainListener)
        seek?.setOnTouchListener(touchListener)
    }

    /**
     * Passes the change listener and the flag to PlayerSeekBar.setWrappedListener, and sets the
     * touch listener directly.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setSeekListenersWithFlag(
        wrapperListener: SeekBar.OnSeekBarChangeListener?,
        touchListener: View.OnTouchListener?,
        flag: Boolean
    ) {
        seek?.setWrappedListener(wrapperListener, flag)
        seek?.setOnTouchListener(touchListener)
    }

    /**
     * Changes only the text. The description's visibility comes from the cache that setFullscreen
     * writes.
     */
    fun setDescription(description: String?) {
        textDescription?.text = description
    }

    /**
     * A non-null url loads through Glide into the poster view and sets hasPoster. The poster is
     * shown only in fullscreen. setFullscreen(true) later caches it as visible when hasPoster is
     * set.
     */
    fun setPoster(context: Context, url: String?) {
        val imageView = imagePoster
        if (url != null) {
            hasPoster = true
            imageView?.let { target ->
                GlideWith.withContext(context)
                    .load(url)
                    .into(target)
            }
        } else {
            hasPoster = false
        }

        if (hasPoster && fullscreen) {
            imagePoster?.makeVisible()
        } else {
            imagePoster?.makeGone()
        }
    }

    /**
     * Writes the fullscreen-dependent visibilities into the cache, then calls applySeekMode. When
     * no ad is active, applySeekMode applies them. For example, with titleVisible set, textLive is
     * cached as VISIBLE in fullscreen and as GONE outside it.
     */
    fun setFullscreen(enabled: Boolean) {
        fullscreen = enabled
        if (enabled) {
            cacheVisibility(imagePoster, if (hasPoster) View.VISIBLE else View.GONE)
            cacheVisibility(textDescription, View.VISIBLE)
            cacheVisibility(buttonInfo, View.VISIBLE)
            cacheVisibility(textLive, if (titleVisible) View.VISIBLE else View.GONE)
            cacheVisibility(textSubtitle, if (secondaryTextShown) View.VISIBLE else View.GONE)
            cacheVisibility(buttonLock, if (iconShown) View.VISIBLE else View.GONE)
            // The ad buttons follow adPlaying: during an ad, next is visible and previous is gone;
            // otherwise the reverse.
            cacheVisibility(buttonAdPrevious, if (adPlaying) View.GONE else View.VISIBLE)
            cacheVisibility(buttonAdNext, if (adPlaying) View.VISIBLE else View.GONE)
            cacheVisibility(buttonSkipForward, View.VISIBLE)
            cacheVisibility(buttonBack, View.GONE)
            cacheVisibility(buttonMute, View.VISIBLE)
            cacheVisibility(buttonFullscreen, View.GONE)
            cacheVisibility(buttonPip, if (!pipSupported) View.GONE else View.VISIBLE)

            // applySeekMode recomputes the seek-dependent controls for the new fullscreen value.
            // It also applies the whole cache when no ad mode is set and no ad is playing.
            applySeekMode(seekMode)

            // The ad buttons are outside the refreshed list, so they are set directly here, and
            // the gesture touch listener is attached again.
            if (adMode == AdMode.NONE) {
                if (adPlaying) {
                    buttonAdNext?.makeVisible()
                    buttonAdPrevious?.makeGone()
                } else {
                    buttonAdNext?.makeGone()
                    buttonAdPrevious?.makeVisible()
                }
                progressLayer.setOnTouchListener { v, ev -> handleTouch(v, ev) }
            }
            // Restores any brightness a gesture set before the player left fullscreen.
            reapplyBrightness()
        } else {
            // Outside fullscreen almost everything is cached as gone and back is shown. The
            // fullscreen button shows only when pip is supported.
            cacheVisibility(imagePoster, View.GONE)
            cacheVisibility(textDescription, View.GONE)
            cacheVisibility(buttonInfo, View.GONE)
            cacheVisibility(textLive, View.GONE)
            cacheVisibility(textSubtitle, View.GONE)
            cacheVisibility(buttonLock, View.GONE)
            cacheVisibility(buttonAdPrevious, View.GONE)
            cacheVisibility(buttonAdNext, View.GONE)
            cacheVisibility(buttonSkipForward, View.GONE)
            cacheVisibility(buttonBack, View.VISIBLE)
            cacheVisibility(buttonMute, View.GONE)
            cacheVisibility(buttonPip, View.GONE)
            cacheVisibility(buttonFullscreen, if (!pipSupported) View.GONE else View.VISIBLE)

            applySeekMode(seekMode)

            if (adMode == AdMode.NONE) {
                buttonAdPrevious?.makeGone()
                buttonAdNext?.makeGone()
            }
            // Outside fullscreen, gestures stop and the window brightness is reset.
            progressLayer.setOnTouchListener(null)
            releaseBrightnessController()
        }
    }

    /** Show/hide the play button vs. pause button. */
    fun showPlayButton() {
        // The cache is always updated. The views change immediately only without an ad mode or
        // a playing ad; otherwise the next refresh applies the change.
        cacheVisibility(buttonPause, View.GONE)
        cacheVisibility(buttonPlay, View.VISIBLE)
        if (adMode == AdMode.NONE && !adPlaying) {
            restoreVisibility(buttonPause)
            restoreVisibility(buttonPlay)
        }
    }

    /**
     * Mirrors showPlayButton: the cache always changes, and the views follow only when no ad mode
     * is set and no ad is playing.
     */
    fun showPauseButton() {
        cacheVisibility(buttonPause, View.VISIBLE)
        cacheVisibility(buttonPlay, View.GONE)
        if (adMode == AdMode.NONE && !adPlaying) {
            restoreVisibility(buttonPause)
            restoreVisibility(buttonPlay)
        }
    }

    /** Set media title text and (de)show accordingly (with fullscreen rules). */
    fun setTitle(title: String?) {
        // Returns early, leaving titleVisible unchanged, if there is no title view. Whatever
        // visibility results is then copied into the cache, so a later refresh keeps it.
        val target = textLive ?: return
        if (title.isNullOrEmpty()) {
            target.text = null
            target.makeGone()
            titleVisible = false
        } else {
            target.text = title
            if (fullscreen) target.makeVisible() else target.makeGone()
            titleVisible = true
        }
        cacheVisibility(textLive, textLive?.visibility)
    }

    /** Set/unset the subtitle/secondary text visibility. */
    fun setSecondaryTextShown(shown: Boolean) {
        // Visible only when shown and fullscreen. titleVisible's counterpart, secondaryTextShown,
        // lets setFullscreen rebuild this state.
        if (shown) {
            if (fullscreen) textSubtitle?.makeVisible() else textSubtitle?.makeGone()
            secondaryTextShown = true
        } else {
            textSubtitle?.makeGone()
            secondaryTextShown = false
        }
        cacheVisibility(textSubtitle, textSubtitle?.visibility)
    }

    /** Set/unset the “lock” icon visibility. */
    fun setIconShown(shown: Boolean) {
        // When not shown, the lock becomes INVISIBLE and keeps its layout space, unlike the other
        // toggles, which use GONE.
        if (shown) {
            if (fullscreen) buttonLock?.makeVisible() else buttonLock?.makeGone()
            iconShown = true
        } else {
            buttonLock?.makeInvisible()
            iconShown = false
        }
        cacheVisibility(buttonLock, buttonLock?.visibility)
    }

    /**
     * Swaps only the mute button's icon; no listener is called.
     */
    fun setMuteIcon(muted: Boolean) {
        if (muted) buttonMute?.setImageResource(Drawables.icVolumeOff) else buttonMute?.setImageResource(Drawables.icVolume)
    }

    /**
     * Stores the mode, caches each seek-dependent control, then applies the cache if no ad is
     * active. In fullscreen the lock is INVISIBLE and fast-forward VISIBLE; outside it both are
     * GONE. For example, LIVE_NO_RESTART outside fullscreen hides rewind, lock, fast-forward and
     * previous/next, shows settings and disables seeking.
     */
    fun applySeekMode(mode: SeekMode) {
        seekMode = mode

        val phoneControllerVisibilityValue = if (fullscreen) View.INVISIBLE else View.GONE
        val tabletControllerVisibilityValue = if (fullscreen) View.VISIBLE else View.GONE

        when (mode) {
            SeekMode.NO_SEEK,
            SeekMode.LIVE_WITH_RESTART,
            SeekMode.LIVE_NO_RESTART_AND_IN_PAST,
            SeekMode.LIVE_NO_RESTART -> {
                cacheVisibility(buttonRewind, View.GONE)
                cacheVisibility(buttonSettings, View.VISIBLE)
                cacheVisibility(buttonLock, phoneControllerVisibilityValue)
                cacheVisibility(buttonFastForward, tabletControllerVisibilityValue)
                cacheVisibility(buttonPrevious, View.GONE)
                cacheVisibility(buttonNext, View.GONE)
                updateSeekEnabled(false)
            }
            SeekMode.RESTART_IN_PAST,
            SeekMode.LIVE_WITH_RESTART_AND_IN_PAST -> {
                cacheVisibility(buttonRewind, View.VISIBLE)
                cacheVisibility(buttonSettings, View.INVISIBLE)
                cacheVisibility(buttonLock, phoneControllerVisibilityValue)
                cacheVisibility(buttonFastForward, tabletControllerVisibilityValue)
                cacheVisibility(buttonPrevious, View.VISIBLE)
                cacheVisibility(buttonNext, View.VISIBLE)
                updateSeekEnabled(true)
            }
            SeekMode.VOD -> {
                cacheVisibility(buttonRewind, View.GONE)
                cacheVisibility(buttonSettings, View.INVISIBLE)
                // In VOD mode the lock becomes visible when the lock icon is requested and the
                // player is fullscreen.
                cacheVisibility(buttonLock, if (iconShown && fullscreen) View.VISIBLE else phoneControllerVisibilityValue)
                cacheVisibility(buttonFastForward, View.GONE)
                cacheVisibility(buttonPrevious, View.VISIBLE)
                cacheVisibility(buttonNext, View.VISIBLE)
                updateSeekEnabled(true)
            }
            SeekMode.VOD_PORTRAIT -> {
                cacheVisibility(buttonRewind, View.GONE)
                cacheVisibility(buttonSettings, View.INVISIBLE)
                cacheVisibility(buttonLock, phoneControllerVisibilityValue)
                cacheVisibility(buttonFastForward, View.GONE)
                cacheVisibility(buttonPrevious, View.VISIBLE)
                cacheVisibility(buttonNext, View.VISIBLE)
                updateSeekEnabled(true)
            }
        }

        // The settings icon is white in the live-restart modes and uses the tint resource
        // otherwise. isLiveSeekMode reads the seekMode stored at the top of this method.
        buttonSettings?.setColorFilter(if (isLiveSeekMode()) Color.WHITE else ContextCompat.getColor(progressLayer.context, NotificationIconRes.playerSettingsTint))

        // After the refresh, the snapshot records real visibilities. This also fills in entries
        // for control views that were never cached, such as skip-forward and back.
        if (adMode == AdMode.NONE && !adPlaying) {
            refreshControlVisibility()
            applySeekEnabled()
            captureVisibility()
        }
    }

    fun isLiveSeekMode(): Boolean {
        return seekMode == SeekMode.LIVE_WITH_RESTART_AND_IN_PAST ||
            seekMode == SeekMode.LIVE_WITH_RESTART ||
            seekMode == SeekMode.RESTART_IN_PAST
    }

    /** Ad mode & ad flag (for seek lock / visibility). */
    fun setAdMode(mode: AdMode) {
        val previous = adMode
        if (previous == AdMode.NONE && !isAdPlaying()) {
            captureVisibility()
            updateSeekEnabled(null)
        }
        adMode = mode
        applyAdModeVisibility()

        val controllerHidden = mode != AdMode.NONE
        val ima: String = progressLayer.context.getString(StringResources.adSkippingLabel)
        AnalyticsTracker.trackAdSkipping(ima, if (controllerHidden) "0" else "1" )
    }

    /**
     * The snapshot is skipped when an ad mode is already set, because that mode's entry already
     * took one. Each control is then hidden directly and the seek bar is locked and disabled.
     */
    fun enterAdPlayback() {
        if (adMode == AdMode.NONE) {
            captureVisibility()
            updateSeekEnabled(null)
        }
        adPlaying = true
        buttonPause?.makeGone()
        buttonPlay?.makeGone()

        buttonAdNext?.makeVisible()
        buttonAdPrevious?.makeGone()

        buttonMute?.makeGone()
        buttonPip?.makeGone()
        buttonFullscreen?.makeGone()
        buttonInfo?.makeGone()
        buttonRewind?.makeGone()
        buttonSettings?.makeInvisible()
        buttonFastForward?.makeGone()
        textLive?.makeGone()
        buttonLock?.makeInvisible()
        textSubtitle?.makeGone()
        buttonSkipForward?.makeGone()
        buttonBack?.makeGone()
        buttonPrevious?.makeInvisible()
        buttonNext?.makeInvisible()

        seek?.setLocked(true)
        setSeekEnabled(false)
    }

    /**
     * Unlocks seeking and puts the ad buttons back by fullscreen state. It then restores the
     * cached control visibilities and the saved seek-enabled state.
     */
    fun exitAdPlayback() {
        adPlaying = false
        seek?.setLocked(false)
        buttonAdNext?.makeGone()
        if (fullscreen) buttonAdPrevious?.makeVisible() else buttonAdPrevious?.makeGone()
        refreshControlVisibility()
        applySeekEnabled()
    }

    fun isAdPlaying(): Boolean = adPlaying
    fun isFullscreen(): Boolean = fullscreen

    /** Get seek bar & time text views. */
    fun getSeekBar(): AppCompatSeekBar? = seek
    /**
     * These three return the same views that the start, end and current time getters below return.
     */
    fun getElapsedTimeView(): TextView? = textElapsedTime
    fun getRemainingTimeView(): TextView? = textRemainingTime
    fun getDurationView(): TextView? = textDuration

    /** The live player's labels: the program's start and end hours, and the time at the thumb. */
    fun getStartTimeView(): TextView? = textElapsedTime
    fun getEndTimeView(): TextView? = textDuration
    fun getCurrentTimeView(): TextView? = textRemainingTime
    /**
     * Reads the seek bar itself rather than seekEnabledCache, and is false when there is no seek
     * bar.
     */
    fun isSeekEnabled(): Boolean = seek?.isEnabled ?: false

    /** Top bar visibility; passing true makes the top bar invisible. */
    fun setTopBarVisible(visible: Boolean) {
        if (visible) topBar?.makeInvisible() else topBar?.makeVisible()
    }

    /** Hide play/pause buttons. */
    fun hidePlayPauseButtons() {
        // Unlike showPlayButton, this applies the change immediately whenever no ad mode is set,
        // even while an ad is playing.
        cacheVisibility(buttonPause, View.GONE)
        cacheVisibility(buttonPlay, View.GONE)
        if (adMode == AdMode.NONE) {
            restoreVisibility(buttonPause)
            restoreVisibility(buttonPlay)
        }
    }

    /** Hide the generic “top bar text” line. */
    fun hideTopBarText() {
        // INVISIBLE keeps the message's layout space in the top bar.
        textTopBarMessage?.makeInvisible()
    }

    /**
     * Unified click handler; only the ad-next action is tracked.
     */
    @UiThread
    override fun onClick(v: View) {
        // Only the ad-next branch sets trackData. It is sent once, after the listener call, and
        // ids with no branch do nothing.
        var trackData: String? = null
        when (v.id) {
            Ids.playerBack -> controlListener?.onBackClick()

            Ids.playerSkipForward -> controlListener?.onSkipForwardClick()

            Ids.playerPlay -> controlListener?.onPlayClick()

            Ids.playerPause -> controlListener?.onPauseClick()

            Ids.playerMute -> controlListener?.onMuteClick()

            // The pip button and the fullscreen button send the same fullscreen callback.
            Ids.playerPip, Ids.playerFullscreen -> controlListener?.onFullscreenClick()

            Ids.playerAdPrevious -> controlListener?.onAdPreviousClick()

            Ids.playerAdNext -> {
                controlListener?.onAdNextClick()
                trackData = progressLayer.context.getString(StringResources.playerActionAdNext)
            }

            Ids.playerSettings -> {
                controlListener?.onSettingsClick()
                // The label is looked up but not tracked.
                progressLayer.context.getString(StringResources.playerActionSettings)
            }

            Ids.playerRewind -> {
                controlListener?.onRewindClick()
                // The label is looked up but not tracked.
                progressLayer.context.getString(StringResources.playerActionRewind)
            }

            Ids.playerLiveText -> controlListener?.onLiveClick()

            Ids.playerSubtitleText -> controlListener?.onSubtitleClick()

            Ids.playerInfo -> controlListener?.onInfoClick()

            Ids.playerLock -> controlListener?.onLockClick()

            // The channel up and down buttons close the remote view before the listener switches
            // channel.
            Ids.playerChannelUp -> {
                playerRemoteView?.makeGone()
                controlListener?.onChannelUpClick()
            }

            Ids.playerChannelDown -> {
                playerRemoteView?.makeGone()
                controlListener?.onChannelDownClick()
            }

            // Tapping the channel number toggles the channel remote view.
            Ids.playerChannelText -> {
                if (playerRemoteView?.isShown == true) {
                    playerRemoteView?.makeGone()
                } else {
                    playerRemoteView?.makeVisible()
                }
            }

            Ids.playerPrevious -> controlListener?.onPreviousClick()

            Ids.playerNext -> controlListener?.onNextClick()
        }

        trackData?.let { AnalyticsTracker.trackCustomAction(it) }
    }

    /** Listener for the progress layer fade-out; no callbacks are needed. */
    private class FadeAnimationListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) = Unit
        override fun onAnimationEnd(animation: Animation) = Unit
        override fun onAnimationRepeat(animation: Animation) = Unit
    }

    /**
     * Detaches the seek bar listeners and the click listeners this controller attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun clearListeners() {
        // Seek bar listeners
        seek?.setOnSeekBarChangeListener(null)
        seek?.setOnTouchListener(null)

        // Buttons
        bindClick(buttonSettings, null)
        bindClick(buttonRewind, null)
        bindClick(buttonBack, null)
        bindClick(buttonSkipForward, null)
        bindClick(buttonMute, null)
        bindClick(buttonPip, null)
        bindClick(buttonFullscreen, null)
        bindClick(buttonAdPrevious, null)
        bindClick(buttonAdNext, null)
        bindClick(buttonChannelUp, null)
        bindClick(buttonChannelDown, null)
        bindClick(textChannel, null)
        bindClick(textLive, null)
        bindClick(textSubtitle, null)
        bindClick(buttonInfo, null)
        bindClick(buttonLock, null)
        bindClick(buttonPause, null)
        bindClick(buttonPlay, null)
        bindClick(buttonPrevious, null)
        bindClick(buttonNext, null)
    }

    /**
     * This may create the controller just so it can reset it. brightnessLevelCache is kept for
     * reapplyBrightness.
     */
    fun releaseBrightnessController() {
        val controller = ensureBrightnessController()
        controller?.resetBrightness()
    }

    /**
     * VAST and SCTE350 change views directly without touching the cache. NONE with no ad playing
     * unlocks seeking and restores the cache. Under VAST in fullscreen, ad-next and lock become
     * INVISIBLE and keep their space; outside fullscreen they are GONE.
     */
    private fun applyAdModeVisibility() {
        when (adMode) {
            AdMode.VAST -> {
                buttonPause?.makeGone()
                buttonPlay?.makeGone()
                if (fullscreen) buttonAdNext?.makeInvisible() else buttonAdNext?.makeGone()
                buttonAdPrevious?.makeGone()
                buttonMute?.makeGone()
                buttonPip?.makeGone()
                buttonFullscreen?.makeGone()
                buttonInfo?.makeGone()
                buttonRewind?.makeGone()
                buttonSettings?.makeInvisible()
                buttonFastForward?.makeGone()
                textLive?.makeGone()
                if (fullscreen) buttonLock?.makeInvisible() else buttonLock?.makeGone()
                textSubtitle?.makeGone()
                buttonPrevious?.makeInvisible()
                buttonNext?.makeInvisible()
                seek?.setLocked(true)
                setSeekEnabled(false)
            }
            AdMode.SCTE350 -> {
                buttonPrevious?.makeInvisible()
                buttonNext?.makeInvisible()
                seek?.setLocked(true)
                setSeekEnabled(false)
            }
            AdMode.NONE -> {
                if (adPlaying) {
                    if (fullscreen) buttonAdNext?.makeVisible() else buttonAdNext?.makeGone()
                    buttonAdPrevious?.makeGone()
                } else {
                    if (fullscreen) buttonAdPrevious?.makeVisible() else buttonAdPrevious?.makeGone()
                    buttonAdNext?.makeGone()

                    seek?.setLocked(false)
                    refreshControlVisibility()
                    applySeekEnabled()
                }

                if (fullscreen) {
                    progressLayer.setOnTouchListener { v, ev -> handleTouch(v, ev) }
                }
            }
        }
    }
}
