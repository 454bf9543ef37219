/*
 * Hosts the shared application video player inside a fragment view and keeps the overlay controls,
 * loading bar, error text and fullscreen or picture-in-picture layout in step with the player and
 * the host. A MediaPlayerListener turns player events into UI changes, while two activity-scoped
 * LiveData sources are folded into one ad flag that sets the overlay controller's ad mode. Overlay
 * clicks arrive through PlayerControlListener and are passed on to the player, the orientation
 * requests of the host activity or the host listeners. The lifecycle sets the call order: onAttach
 * picks up the listeners, onViewCreated builds the controller and observers, onResume attaches the
 * player and the orientation sensor, onStop removes the player listener, and onDestroyView stops
 * the player and drops the binding. The binding, player and playerController fields are shared by
 * all of these steps and are null outside the view's lifetime.
 */
package app.ads.viewmodel

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.annotation.OptIn
import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.CommandButton
import androidx.media3.session.MediaSession
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.ads.AdState
import app.activityhelper.ActivityHelper
import app.activityhelper.AnalyticsTracker
import app.cast.CastSessionState
import app.playback.PlaybackStats
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.StringResources
import app.extension.isGen8Content
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.viewbinding.PlayerBinding
import config.SingletonProvider
import content.ContentListener
import content.ToggleListener
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.app.fip.FipActivity
import app.episode.ui.EpisodesAdapter
import devices.MaxDevicesViewModel
import org.slf4j.LoggerFactory
import media.player.MediaPlayer
import player.exo.ExoMediaPlayer
import radio2.RadioMediaContent
import settings.SettingsViewModel
import ui.ColorUtil

/**
 * Base fragment hosting the player view, its overlay controls, the fullscreen and
 * picture-in-picture layouts and the playback error display.
 *
 * Subclasses provide [showErrorOrRetry] and [onPlayerReadyAbstract].
 */
@OptIn(UnstableApi::class)
abstract class PlaybackFragment : Fragment(), PlayerOverlayController.PlayerControlListener {

    companion object {
        private val LOG = LoggerFactory.getLogger(PlaybackFragment::class.java)
    }

    /**
     * Scoped to the activity, so the max-devices flag outlives this fragment; onResume reads the
     * flag and clears it after showing the error once.
     */
    protected val playerViewModel: MaxDevicesViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { MaxDevicesViewModel.factory }
    )
    /**
     * Activity-scoped source of the video zoom setting: onViewCreated observes it and
     * onVideoZoomChanged flips the stored value.
     */
    private val zoomViewModel: SettingsViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { SettingsViewModel.getFactory() }
    )

    /**
     * Activity-scoped AdLoaderViewModel: it receives the playing state and diagnostic reports, and
     * its load state and ad data decide the overlay's ad mode.
     */
    protected val settingsViewModel: AdLoaderViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { AdLoaderViewModel.FACTORY }
    )

    /** Inflated player view binding. Null when the view is destroyed. */
    protected var binding: PlayerBinding? = null
        private set

    /** Controller for the player overlay. Null until the view is created. */
    protected var playerController: PlayerOverlayController? = null
        private set
    /**
     * True while either exitPlayerFullscreen or scte350Active is set; written only through
     * setAdState.
     */
    private var adPlaying = false
    /**
     * Inflated into the player's overlay frame in onViewCreated and handed to
     * PlayerOverlayController there.
     */
    private lateinit var mMediaProgressLayer: View
    /**
     * Set in onStop and cleared in onResume, so subclasses can tell whether the screen is between
     * those two callbacks.
     */
    protected var stopped = false
        private set
    protected var listener: PlayerFragmentListener? = null
        private set
    private var orientationListener: OrientationEventListener? = null
    private var fullscreenListener: ToggleListener? = null
    private var activityListener: ContentListener? = null
    /**
     * Both zoom fields are assigned in onViewCreated and paired again in onDestroyView to remove
     * the observer.
     */
    private lateinit var mEnableVideoZoom: LiveData<Boolean>
    /**
     * Set while the ad data differs from AdState.NONE; in setAdState it picks the VAST mode and
     * wins over scte350Active.
     */
    private var exitPlayerFullscreen = false
    private lateinit var mVideoZoomObserver: Observer<Boolean>
    /**
     * Set while the ad load state differs from LoadState2.NONE; selects the SCTE350 mode only when
     * the VAST flag is off.
     */
    private var scte350Active = false

    /**
     * Collects video size and codec data; it is attached to the player in showMediaControls and
     * detached and released in clearPlayerViews.
     */
    protected val diagnosticsHelper = PlaybackStats()

    /** Media player taken from the application. Null until set up and after the view is destroyed. */
    protected var player: ExoMediaPlayer? = null
        private set

    protected var episodeActionListener: EpisodesAdapter.EpisodeActionListener? = null
        private set

    /** The page hosting the player (its details, settings and next episode). */
    protected var playbackListener: PlaybackListener? = null
        private set

    /**
     * The type and exception are written together in onError and cleared together on READY, so
     * ENDED can show a deferred error with both present.
     */
    protected var playerException: Exception? = null
    protected var playerErrorType: MediaPlayer.PlayerError? = null

    /** The currently loaded media stream. */
    private var mediaStream: MediaStream? = null

    /**
     * Last sensor rotation bucket; starting at -1 makes the first valid reading count as a change.
     */
    private var orientation = -1
    /**
     * True when onPause saw a player that was not playing; onResume then skips the retry for a
     * pause the viewer made, and clears the flag.
     */
    private var onPlayerSignal = false

    /**
     * Media player event listener: playing state, video size, errors and playback state.
     */
    private val onExitPlayerRequest = object : MediaPlayer.MediaPlayerListener {

        // Each change of the playing state is forwarded so the ad loader knows whether content is
        // running.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            settingsViewModel.setOngoing(isPlaying)
        }

        override fun onVideoSizeChanged(width: Int, height: Int, pixelWidthHeightRatio: Float) {
            // The player belongs to the application and can send events while this fragment is
            // detached, hence the isAdded guard in each handler.
            if (isAdded) diagnosticsHelper.setVideoSize(width, height)
        }

        override fun onError(type: MediaPlayer.PlayerError, exception: Exception) {
            if (isAdded) {
                // Records a failed playback in the settings service; a READY state while playing
                // writes true to the same key.
                val service = SingletonProvider.getService(requireContext())
                service.setBoolean(
                    "settings",
                    "player_success",
                    false
                )
                pausePlayback()
                // The error is kept even when not shown now, so a later ENDED state can still
                // present it.
                playerErrorType = type
                playerException = exception

                // Errors are only shown once the player is neither buffering nor ready
                if (canShowError()) notifyError(type, exception)

            }
        }

        // Resolves the message resource for the error type, logs it with the exception to
        // analytics, then displays it.
        private fun notifyError(type: MediaPlayer.PlayerError, exception: Exception) {
            if (isAdded) {
                val errorMessage = getString(MediaPlayerError.resolveErrorString(type))
                AnalyticsTracker.logError(errorMessage, exception)
                showErrorMessage(errorMessage)
            }
        }

        // Playback states are ignored when isGen8Content holds for the player.
        override fun onStateChanged(state: MediaPlayer.PlaybackState) {
            if (isAdded && !player.isGen8Content) {
                when (state) {
                    // READY syncs the overlay button with the player's playing state, calls the
                    // subclass hook, hides the loading bar and the error text, and clears any
                    // stored error.
                    MediaPlayer.PlaybackState.READY -> {
                        val p = player
                        if (p != null) {
                            if (p.isPlaying()) {
                                val svc = SingletonProvider.getService(requireActivity())
                                svc.setBoolean(
                                    "settings",
                                    "player_success",
                                    true
                                )

                                resumePlayback()
                            } else pausePlayback()
                        }
                        onPlayerReadyAbstract()
                        hideLoadingIndicator()
                        showErrorMessage(null)

                        if (player != null) {

                            playerErrorType = null
                            playerException = null

                            cancelHideControls()
                        }
                    }

                    // showLoadingIndicator only hides the controller; the loading bar is then
                    // shown just when the player reports it is playing, otherwise hidden, and no
                    // player also hides it.
                    MediaPlayer.PlaybackState.BUFFERING -> {
                        showLoadingIndicator()
                        val p = player
                        if (p != null) {
                            if (p.isPlaying()) showProgressIndicator() else hideLoadingIndicator()
                        } else hideLoadingIndicator()
                        showErrorMessage(null)
                    }

                    // At ENDED the state is neither ready nor buffering, so an error deferred by
                    // canShowError is shown here; pending hide callbacks are dropped in every
                    // case, the rest only outside picture-in-picture.
                    MediaPlayer.PlaybackState.ENDED -> {
                        removeHideCallbacks()

                        val activity = requireActivity()
                        if (!ActivityHelper.isInPipMode(activity)) {

                            pausePlayback()

                            hideLoadingIndicator()

                            if (playerErrorType != null) {
                                notifyError(playerErrorType!!, playerException!!)
                            }

                        }

                    }

                    else -> hideLoadingIndicator()
                }
            }
        }
    }

    /**
     * Each listener is optional and taken by type check: the context may be the content and
     * fullscreen listener, the parent fragment the episode and playback listener; onDetach clears
     * all four.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ContentListener) activityListener = context

        if (context is ToggleListener) {
            fullscreenListener = context
        }

        val parent = parentFragment
        if (parent is EpisodesAdapter.EpisodeActionListener) {
            episodeActionListener = parent
        }
        if (parent is PlaybackListener) {
            playbackListener = parent
        }

    }

    /**
     * React to configuration changes such as rotation.
     *
     * Ignored while the activity is in picture-in-picture mode.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val activity = requireActivity()
        // In picture-in-picture the layout is set by enterPictureInPictureLayout, so configuration
        // changes must not switch it back.
        if (!ActivityHelper.isInPipMode(activity)) applyConfiguration(newConfig)
    }

    private fun applyConfiguration(configuration: Configuration?) {
        // Fullscreen needs landscape on a screen that is not small; portrait, an undefined
        // orientation, a null configuration or a small screen in landscape all take the other
        // branch, which closes the quick-settings panel, restores the 16:9 layout and shows the
        // system bars.
        if (configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE && !ColorUtil.isSmallScreen(
                requireContext()
            )
        ) {
            enterFullscreen()
            ActivityHelper.hideSystemBars(activity)
        } else {
            hideControlsIfVisible()
            exitFullscreen()
            ActivityHelper.showSystemBars(activity)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to the container here because the fragment manager attaches the returned
        // root.
        val b = PlayerBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    /**
     * Initialize player view layout overlays.
     *
     * @param view The root view returned by [onCreateView].
     * @param savedInstanceState Ignored; this base class always builds a fresh overlay layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let { b ->
            val contentFrame = b.playerView.overlayFrameLayout
            contentFrame?.also { contentFrame ->
                mMediaProgressLayer = LayoutInflater.from(context)
                    .inflate(LayoutResources.mediaProgressLayer, contentFrame)
            }
            (activity as FipActivity?)?.setRequestedOrientationLocked(4)

            // The player is attached to the view before the overlay controller is built on top of
            // it.
            setupPlayerView()

            playerController = PlayerOverlayController(
                playerView = b.playerView,
                mediaProgressLayerView = mMediaProgressLayer,
                pipSupported = ActivityHelper.isPipSupported(requireActivity()),
            ).also { it.setControlListener(this) }
            // Controller visibility feeds updateFullscreenOrientation, which enables the
            // fullscreen toggle only while the controls are shown.
            b.playerView.setControllerVisibilityListener(
                PlayerView.ControllerVisibilityListener { visibility ->
                    onControllerVisibilityChanged(visibility)
                },
            )
            mEnableVideoZoom = zoomViewModel.getSettingEnabled(Ids.videoZoomSetting)
            // Each emitted zoom value switches the resize mode and the related icon; the observer
            // ends with the view lifecycle and is also removed explicitly in onDestroyView.
            mVideoZoomObserver = Observer { enabled ->
                applyVideoZoom(b.playerView, enabled)
            }
            mEnableVideoZoom.observe(viewLifecycleOwner, mVideoZoomObserver)
            // A tap on the first frame hides the overlays; the forward button hands over to the
            // subclass retry logic.
            b.frameOne.setOnClickListener { hideOverlays() }
            b.forwardButton.setOnClickListener { showErrorOrRetry() }
        }
        val config = resources.configuration
        // Applies the current orientation at creation, so a fragment created in landscape opens in
        // fullscreen.
        applyConfiguration(config)
        // The first observer follows the ad data, the second the ad load state; both feed
        // updateAdState.
        observeZoomState()
        observeSettingsState()
    }

    override fun onResume() {
        super.onResume()
        // Registers the event listener again, since onStop removed it, and rebinds the video view.
        setupPlayerView()
        stopped = false
        // In picture-in-picture the controller is hidden and kept from showing itself on touch.
        if (ActivityHelper.isInPipMode(requireActivity())) {
            hideController()
            binding?.playerView?.setControllerAutoShow(false)
        } else {
            applyConfiguration(resources.configuration)
        }
        if (playerViewModel.isMaxDeviceReached) {
            playerViewModel.isMaxDeviceReached = false
            showErrorMessage(getString(StringResources.maxDevicesError))
        } else if (!CastSessionState.hasConnectedSession()) {
            if (player?.isPlaying() == false && !onPlayerSignal) {
                showErrorOrRetry()
            }
        }
        onPlayerSignal = false
        // onPause and onStop drop the listener, so it is rebuilt on each resume.
        if (orientationListener == null) {
            createOrientationListener()
        }
        // The sensor stays off during ads; a null controller also counts as not in ad mode.
        if (orientationListener?.canDetectOrientation() == true && playerController?.isAdMode != true) {
            orientationListener?.enable()
        }
        cancelHideControls()
    }

    override fun onPause() {
        // Disabled and dropped so a paused screen does not react to rotation.
        orientationListener?.let {
            it.disable()
            orientationListener = null
        }
        super.onPause()
        // Remembers whether playback was already paused when leaving the screen
        onPlayerSignal = player?.isPlaying() == false
        // Hides the controller so the small picture-in-picture window shows only video.
        if (ActivityHelper.isInPipMode(requireActivity())) {
            hideController()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops player events from reaching a screen that is no longer visible; setupPlayerView
        // adds the listener again on resume.
        player?.removeEventListener(onExitPlayerRequest)
        orientationListener?.disable()
        orientationListener = null
        stopped = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Teardown order: zoom observer, queued hide and progress tasks, then the player is
        // stopped and the player and binding references are dropped.
        mEnableVideoZoom.removeObserver(mVideoZoomObserver)
        removeHideCallbacks()
        mainHandler.removeCallbacks(progressRunnable)
        player?.stop()
        player = null
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host references taken in onAttach.
        activityListener = null
        fullscreenListener = null
        episodeActionListener = null
        playbackListener = null
    }

    /**
     * Takes the video player from the application's session manager, registers the event listener
     * and, when the player has no media session yet, builds one with an id from the current time;
     * a later call reuses that session.
     */
    private fun setupPlayerView() {
        val application = requireActivity().application
        val mediaPlayer = (application as Gen8Application).sessionManager.videoPlayer
        player = mediaPlayer
        if (mediaPlayer != null) {
            mediaPlayer.addEventListener(onExitPlayerRequest)
            if (mediaPlayer.getMediaSession() == null) {
                mediaPlayer.createMediaSessionBuilder()
                    .setId(System.currentTimeMillis().toString())
                    .setCallback(object : MediaSession.Callback {
                        // Each connecting controller gets a layout with a single play/pause
                        // command button.
                        override fun onPostConnect(session: MediaSession, controller: MediaSession.ControllerInfo) {
                            // Custom layout with a play/pause button
                            session.setCustomLayout(
                                listOf(CommandButton.Builder().setPlayerCommand(Player.COMMAND_PLAY_PAUSE).build())
                            )
                            super.onPostConnect(session, controller)
                        }
                    })
                    .build().also { mediaPlayer.setMediaSession(it) }
            }
        }
        // Video output is bound only when both the player and the view exist.
        binding?.playerView?.let { playerView ->
            player?.setVideoView(playerView)
        }
    }

    /**
     * Only notifies the host that the controls were shown; the player is not touched.
     */
    override fun onPlayClickAction() {
        listener?.onControlsShown()
    }

    /**
     * Releases the diagnostics collector before detaching it from the player, then empties the
     * panel frame and hides the quick-settings layout.
     */
    private fun clearPlayerViews() {
        diagnosticsHelper.release()
        player?.let {
            diagnosticsHelper.detachFrom(it)
        }
        binding?.frameTwo?.removeAllViews()
        binding?.mediaPlayerQsLayout?.makeGone()
    }

    /**
     * Sensor degrees are mapped to rotation buckets: 330 to 359 and 0 to 29 give ROTATION_0, 60 to
     * 119 give ROTATION_90, 150 to 209 ROTATION_180, 240 to 299 ROTATION_270, and the gaps between
     * give -1, which is ignored; a reading of -1, reported by OrientationEventListener when the
     * device lies flat, takes the else branch and counts as ROTATION_0.
     */
    private fun createOrientationListener() {
        orientationListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(i: Int) {
                val newOrientation: Int
                if (i < 330 && i >= 30) {
                    if (i in 60..119) {
                        // Landscape
                        newOrientation = Surface.ROTATION_90
                    } else if (i in 150..209) {
                        // Upside down
                        newOrientation = Surface.ROTATION_180
                    } else if (i in 240..299) {
                        // Landscape
                        newOrientation = Surface.ROTATION_270
                    } else {
                        newOrientation = -1
                    }
                } else {
                    // Portrait
                    newOrientation = Surface.ROTATION_0
                }
                // Acts only on a move into a different known bucket: a reading of 100 after 10
                // gives ROTATION_90, value 1, which returns early if the activity is already set
                // to SCREEN_ORIENTATION_SENSOR_LANDSCAPE; 1 and 3 are the values of ROTATION_90
                // and ROTATION_270.
                if (orientation != newOrientation && newOrientation != -1) {
                    orientation = newOrientation

                    if ((orientation == 1 || orientation == 3) && activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        // Already locked to landscape
                        return
                    }
                    val hostActivity = activity
                    if (hostActivity is FipActivity) {
                        hostActivity.setRequestedOrientationLocked(4)
                    }
                }
            }
        }
    }

    /**
     * Builds the report from the collected diagnostics and hands it to the ad loader view model to
     * show.
     */
    @UiThread
    private fun sendDiagnostics() {
        val diagnosticData = diagnosticsHelper.buildReport(requireContext())
        val context = requireContext()

        settingsViewModel.showDiagnostic(context, diagnosticData)

    }

    /**
     * Show the given error message, or hide the error group when the message is empty.
     */
    @UiThread
    fun showErrorMessage(errorMessage: String?) {
        // Does nothing when the fragment is not added or the text view is absent; null or empty
        // hides the error group, any other text is set, shown, and the loading bar is hidden so
        // the two never overlap.
        if (isAdded) {
            val errorText = binding?.timeText
            if (errorText != null) {
                if (TextUtils.isEmpty(errorMessage)) {
                    binding?.playerErrorMessageGroup?.makeGone()
                } else {
                    errorText.text = errorMessage
                    binding?.playerErrorMessageGroup?.makeVisible()
                    hideLoadingIndicator()
                }
            }
        }
    }

    @UiThread
    private fun hideLoadingIndicator() {
        binding?.loadingBar?.let { it.makeGone() }
    }

    /**
     * Only hides the player controller; the loading bar itself is shown by showProgressIndicator.
     */
    private fun showLoadingIndicator() {
        playerController?.hidePlayerController()
    }

    @UiThread
    private fun showProgressIndicator() {
        binding?.loadingBar?.makeVisible()
    }

    /**
     * Opens the quick-settings panel: hides the controller, shows the panel layout, attaches the
     * diagnostics view to the player and puts it into the second frame, then wires the close and
     * report buttons.
     */
    fun showMediaControls() {
        hideController()

        binding?.let { binding ->

            binding.mediaPlayerQsLayout.makeVisible()

            // Diagnostics panel placed inside the quick-settings layout
            val codecView = diagnosticsHelper.createView(context)
            if (codecView != null) {
                codecView.id = Ids.qsPanel

                player?.let {
                    diagnosticsHelper.attach(it)
                }

                // A view that still has a parent is first detached from it, since addView below
                // requires a view without a parent; a new view gets its top and bottom constraints
                // instead.
                if (codecView.parent != null) {
                    (codecView.parent as ViewGroup).removeView(codecView)
                } else {
                    // Place the panel between its top and bottom anchors
                    val cs = ConstraintSet().apply {
                        clone(binding.mediaPlayerQsLayout)

                        connect(Ids.qsPanel, ConstraintSet.TOP, Ids.qsPanelTopAnchor, ConstraintSet.BOTTOM)
                        connect(Ids.qsPanel, ConstraintSet.BOTTOM, Ids.qsPanelBottomAnchor, ConstraintSet.TOP)
                    }
                    cs.applyTo(binding.mediaPlayerQsLayout)
                }

                binding.frameTwo.removeAllViews()
                binding.frameTwo.addView(codecView)
            }

            // Close only clears the panel; the other button builds and sends the report first,
            // because clearPlayerViews releases the diagnostics data.
            binding.qsCloseButton.setOnClickListener { clearPlayerViews() }
            binding.rewindButton.setOnClickListener {
                sendDiagnostics()
                clearPlayerViews()
            }
        }
    }

    /**
     * Whether an error should be surfaced to the user.
     *
     * @return `false` while the player is buffering or ready, `true` otherwise.
     */
    protected fun canShowError(): Boolean {
        // A null player yields a null state, which matches neither constant, so errors are shown;
        // for example STATE_ENDED or STATE_IDLE also return true.
        val playbackState = player?.getPlaybackState()
        return playbackState != Player.STATE_READY && playbackState != Player.STATE_BUFFERING
    }

    /**
     * Removes the pending hide task from the main handler; subclasses may override to do more.
     */
    open fun cancelHideControls() {
        // Remove any pending hide callback
        mainHandler.removeCallbacks(hideControlsRunnable)

    }

    /**
     * Show the error icon on the play/pause button or launch a retry logic.
     */
    protected abstract fun showErrorOrRetry()

    /**
     * Invisible rather than gone, so the overlay layouts keep their space; the subclass hook then
     * hides its own panels.
     */
    open fun hideOverlays() {
        binding?.frameOne?.makeInvisible()
        binding?.controlsLayout?.makeInvisible()
        onPlayerHidden()
    }

    /** The overlay controls are shown or hidden: a subclass shows or drops its own panels with them. */
    protected open fun onPlayerShown() {}

    protected open fun onPlayerHidden() {}

    /**
     * Called by the ad data observer with whether ad data is present.
     */
    protected fun setVastActive(active: Boolean) {
        exitPlayerFullscreen = active
        updateAdState()
    }

    /**
     * Shows both overlay layouts and the controller, then lets the subclass show its panels.
     */
    open fun showOverlays() {
        binding?.frameOne?.let {

            it.makeVisible()
        }

        binding?.controlsLayout?.let {
            it.makeVisible()
        }

        playerController?.showController()
        onPlayerShown()
    }

    /**
     * Ad mode priority is VAST, then SCTE350, then NONE; with both flags set the controller gets
     * VAST.
     */
    protected fun setAdState(adPlaying: Boolean) {
        this.adPlaying = adPlaying

        // Controller mode follows the active ad type
        if (exitPlayerFullscreen) {
            playerController?.setAdMode(PlayerOverlayController.AdMode.VAST)
        } else if (scte350Active) {
            playerController?.setAdMode(PlayerOverlayController.AdMode.SCTE350)
        } else {
            playerController?.setAdMode(PlayerOverlayController.AdMode.NONE)
        }
    }

    /**
     * Both methods only switch the overlay's button; the player itself is driven by the click
     * handlers below.
     */
    protected fun resumePlayback() {
        playerController?.showPlayButton()
    }

    protected fun pausePlayback() {
        playerController?.showPauseButton()
    }

    /**
     * Layout used while in picture-in-picture mode.
     */
    fun enterPictureInPictureLayout() {
        // Clears overlays and the quick-settings panel, drops the fixed aspect ratio so the video
        // fills the window, shows the top bar, notifies the host, keeps the fullscreen toggle
        // visible but disabled and releases the brightness controller.
        hideOverlays()
        hideControlsIfVisible()

        playerController?.setFullscreen(true)

        // Remove the fixed aspect ratio
        binding?.let { b ->
            val cs = ConstraintSet().apply {
                clone(b.infoLayout)
                setDimensionRatio(Ids.playerContainer, null)
            }
            cs.applyTo(b.infoLayout)
        }

        playerController?.setTopBarVisible(true)

        listener?.onPictureInPictureExit()
        fullscreenListener?.setVisible(true)
        fullscreenListener?.setEnabled(false)

        playerController?.releaseBrightnessController()

    }

    /**
     * Check if ad is currently playing.
     */
    protected fun isAdPlaying(): Boolean = adPlaying

    /** The media player the screen drives; null until set up and after the view is destroyed. */
    fun getMediaPlayer(): ExoMediaPlayer? = player

    /** Controller of the overlay controls; null until the view is created. */
    protected val overlayController: PlayerOverlayController?
        get() = playerController

    /** The same controller and player binding, under the names the live player uses. */
    protected fun getControls(): PlayerOverlayController? = playerController

    protected fun getPlayerBinding(): PlayerBinding? = binding

    /** Handler and task of the progress updates, which run every second while the player shows. */
    protected val handler: Handler
        get() = mainHandler
    /**
     * Queued on the main handler by subclasses and removed in onDestroyView so no update runs
     * after the view is gone.
     */
    protected val progressRunnable = Runnable { updateProgress() }
    protected var isUpdateSuspended = false

    /** Set when the content must be loaded again even if it is the one shown. */
    protected var reloadRequired = false

    /** Updates the progress bar and the times; the subclasses reschedule it. */
    protected open fun updateProgress() {}

    protected open fun updateDuration() {}

    /** Starts (or starts again) the playback of the screen's content. */
    open fun startPlayback() {}

    /**
     * By default removing the overlay is the same as hiding it.
     */
    protected open fun removeOverlay() = hideOverlays()

    /** Plays the next episode, once the viewer asks for it. */
    protected open fun showNextEpisode() {}

    fun showError(errorMessage: String?) = showErrorMessage(errorMessage)

    fun hideSpinner() = hideLoadingIndicator()

    /** Records [stream] as the stream now playing. */
    fun playStream(stream: MediaStream) {
        // Only stores the stream; starting playback is left to the caller.
        mediaStream = stream
    }

    /**
     * Returns the stream last passed to playStream, or null if none was.
     */
    fun getCurrentStream(): MediaStream? = mediaStream

    /** The view the video is drawn in. */
    fun getPlayerContainer(): View? = playerView

    /**
     * The state of the Cast session the account may have open: [AccountState.isAuthenticated] when
     * a receiver is connected, which then plays the content instead of this screen (as onResume
     * offers a retry only without a connected session).
     */
    protected fun getAccountState(): AccountState = AccountState(CastSessionState.hasConnectedSession())

    /** Whether the Cast session is connected to a receiver. */
    class AccountState(val isAuthenticated: Boolean)

    /** Stops the playback of the screen. */
    fun closePlayer() {
        // Stops the shared player but keeps the reference, so the fragment can still drive it.
        player?.stop()
    }

    fun showMessage(message: String) = showErrorMessage(message)

    /** Whether the player can take the viewer's actions (it is set up). */
    fun isPlayerAvailable(): Boolean = player != null

    fun hideControls() = hideController()

    fun dismissOverlay() = removeOverlay()

    /**
     * Settings are opened by the parent page, if it implements PlaybackListener.
     */
    override fun onSettingsClick() {
        playbackListener?.onShowSettings()
    }

    /**
     * Callbacks from the player to the page that hosts it.
     */
    interface PlaybackListener {

        /** Shows the details of the content over the player. */
        fun onShowDetails()

        /** Shows the playback settings (tracks, quality). */
        fun onShowSettings()

        /** The content nears its end: the next episode can be offered. Does nothing by default. */
        fun prepareNextEpisode(nextEpisode: ContentDetails) {}

        /** Plays the next episode. Does nothing by default. */
        fun playNext(nextEpisode: ContentDetails) {}
    }

    /**
     * Switch the layout to fullscreen.
     */
    private fun enterFullscreen() {
        // Puts the controller in fullscreen, removes the aspect ratio constraint so the player
        // fills the layout, hides the top bar, calls the host's onAdBreakEnd, keeps the fullscreen
        // toggle visible but disabled and reapplies the saved brightness.
        playerController?.setFullscreen(true)

        // Remove the fixed aspect ratio
        binding?.let { b ->
            val cs = ConstraintSet().apply {
                clone(b.infoLayout)
                setDimensionRatio(Ids.playerContainer, null)
            }
            cs.applyTo(b.infoLayout)
        }

        playerController?.setTopBarVisible(false)

        listener?.onAdBreakEnd()

        fullscreenListener?.setVisible(true)
        fullscreenListener?.setEnabled(false)

        playerController?.reapplyBrightness()
    }

    /**
     * Restore the standard (non-fullscreen) layout.
     */
    private fun exitFullscreen() {
        // Hides overlays, sets a 16:9 ratio on the player container, notifies the host through
        // onControlsHidden, re-enables and hides the fullscreen toggle, clears any error text and
        // releases brightness control.
        hideOverlays()
        playerController?.setFullscreen(false)

        // Reset layout to the 16:9 aspect ratio
        binding?.let { b ->
            val cs = ConstraintSet().apply {
                clone(b.infoLayout)
                setDimensionRatio(Ids.playerContainer, "16:9")
            }
            cs.applyTo(b.infoLayout)
        }

        playerController?.setTopBarVisible(false)

        listener?.onControlsHidden()

        fullscreenListener?.setVisible(false)
        fullscreenListener?.setEnabled(true)

        showErrorMessage(null)
        playerController?.releaseBrightnessController()

    }

    /**
     * Callbacks from the fragment to its host.
     */
    interface PlayerFragmentListener {

        /**
         * Does nothing by default.
         */
        fun onNextEpisode(nextEpisode: ContentDetails) {}

        /**
         * Does nothing by default.
         */
        fun onEpisodeSelected(nextEpisode: ContentDetails) {}

        /**
         * The remaining callbacks have no default body, so every host implements them.
         */
        fun onSkipTriggered()

        fun onAdBreakEnd()

        fun onPictureInPictureExit()

        fun onControlsShown()

        fun onControlsHidden()

    }

    /**
     * All delayed UI tasks of the fragment run on this main-thread handler.
     */
    protected val mainHandler = Handler(Looper.getMainLooper())
    protected val hideControlsRunnable = HideControlsRunnable()

    /**
     * Same effect as cancelHideControls, but not overridable.
     */
    protected fun removeHideCallbacks() {
        mainHandler.removeCallbacks(hideControlsRunnable)
    }

    /**
     * Cancels pending hide callbacks when run.
     */
    inner class HideControlsRunnable : Runnable {
        /**
         * In this class running it only removes further queued copies of itself; a subclass
         * override of cancelHideControls decides what else happens.
         */
        override fun run() {
            cancelHideControls()
        }
    }

    /**
     * A visible controller lets updateFullscreenOrientation enable the fullscreen toggle.
     */
    private fun onControllerVisibilityChanged(visibility: Int) {
        updateFullscreenOrientation(visibility == View.VISIBLE)
    }

    /**
     * A null value means the setting has not loaded and changes nothing; true selects the zoom
     * resize mode, false the fit mode, and the same flag sets the controller's icon.
     */
    private fun applyVideoZoom(playerView: PlayerView, enabled: Boolean?) {
        if (enabled != null) {
            if (enabled) {
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            } else {
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }

            playerController?.setMuteIcon(enabled)
        }
    }

    /**
     * Leave fullscreen if the controller is in fullscreen.
     *
     * @return `true` if the back action was handled.
     */
    fun handleBackPressed(): Boolean {
        // Closes the quick-settings panel first; in fullscreen an ad-mode lock is released, then
        // the same path as the leave-fullscreen button runs and the press is consumed; outside
        // fullscreen the press is passed on.
        hideControlsIfVisible()
        if (playerController?.isFullscreen() == true) {
            if (playerController?.isAdMode == true) {
                onUnlockClick()
            }
            onSkipForwardClick()
            return true
        }
        return false
    }

    /**
     * Only acts in fullscreen: in ad mode the toggle is always disabled, otherwise it follows
     * controller visibility.
     */
    private fun updateFullscreenOrientation(visible: Boolean) {
        if (isAdded) {
            if (playerController?.isFullscreen() == true) {
                if (playerController?.isAdMode == true) {
                    fullscreenListener?.setEnabled(false)
                } else {
                    fullscreenListener?.setEnabled(visible)
                }
            }
        }

    }

    fun setListener(listener: PlayerFragmentListener) {
        this.listener = listener
    }

    protected val playerView: View?
        get() = binding?.playerView

    private fun observeSettingsState() {
        // Any load state other than NONE marks an SCTE350 break as active.
        settingsViewModel.getLoadState().observe(viewLifecycleOwner) { state ->
            setScte350Active(state != AdLoaderViewModel.LoadState2.NONE)
        }
    }

    private fun observeZoomState() {
        // When getAdData returns null nothing is observed and the VAST flag stays off.
        settingsViewModel.getAdData()?.observe(viewLifecycleOwner) { state ->
            setVastActive(state != AdState.NONE)
        }
    }

    fun hideController() {
        binding?.playerView?.hideController()
    }

    /**
     * Called when the player reaches the ready state.
     */
    protected abstract fun onPlayerReadyAbstract()

    private fun hideControlsIfVisible() {
        // The panel is cleared only when its layout is visible, so its diagnostics are not
        // released twice.
        val visible = binding?.mediaPlayerQsLayout?.visibility == View.VISIBLE
        if (visible) {
            clearPlayerViews()
        }
    }

    override fun onPreviousClick() {
        // Radio content is not seekable, so both seek buttons do nothing for it; other content
        // moves 10000 back or forward.
        if (player?.mediaStream?.mediaContent !is RadioMediaContent) {
            player?.seekBackward(10000)
        }
    }

    override fun onNextClick() {
        if (player?.mediaStream?.mediaContent !is RadioMediaContent) {
            player?.seekForward(10000)
        }
    }

    override fun onVideoZoomChanged() {
        // Flips the stored setting; the observer set in onViewCreated then applies the new resize
        // mode, and a null value leaves it unchanged.
        val enabled = mEnableVideoZoom.value
        if (enabled != null) {
            zoomViewModel.setSettingEnabled(Ids.videoZoomSetting, !enabled)
        }
    }

    /**
     * Skipping an ad is left to the host.
     */
    override fun onAdPreviousClick() {
        listener?.onSkipTriggered()
    }

    override fun onInfoClick() {
        // Acts only when the overlays are hidden; the hide is posted so it runs on a later pass of
        // the main loop, after showOverlays' call to showController.
        if (binding?.controlsLayout?.visibility != View.VISIBLE) {
            showOverlays()
            binding?.playerView?.post { hideController() }
        }
    }

    /**
     * Locking disables the fullscreen toggle, sets the locked orientation request, stops the
     * sensor and locks the controls; onUnlockClick reverses each step.
     */
    override fun onLockClick() {
        fullscreenListener?.setEnabled(false)
        (activity as FipActivity?)?.setRequestedOrientationLocked(6)
        if (orientationListener?.canDetectOrientation() == true) {
            orientationListener?.disable()
        }
        playerController?.lockControls()
    }

    override fun onUnlockClick() {
        fullscreenListener?.setEnabled(true)
        (activity as FipActivity?)?.setRequestedOrientationLocked(4)
        if (orientationListener?.canDetectOrientation() == true) {
            orientationListener?.enable()
        }
        playerController?.unlockControls()
    }

    override fun onPictureInPictureClick() {
        // Requires the player to be playing and the device to support picture-in-picture; when not
        // allowed the settings screen is opened, and the layout switches only if entering did not
        // throw.
        if (isPlaying()) {
            if (ActivityHelper.isPipSupported(requireActivity())) {
                if (ActivityHelper.isPipAllowed(requireActivity())) {
                    try {
                        requireActivity().enterPictureInPictureMode()
                        enterPictureInPictureLayout()
                    } catch (e: Exception) {
                        // Entering picture-in-picture may fail; the screen is left as is
                    }
                } else {
                    ActivityHelper.openPipSettings(requireActivity())
                }
            }
        }
    }

    override fun onSkipForwardClick() {
        // Small screens leave fullscreen directly; larger screens only change the requested
        // orientation, and their layout follows through applyConfiguration; the system bars are
        // shown in both cases.
        val activity = getActivity()
        if (ColorUtil.isSmallScreen(requireContext())) {
            exitFullscreen()
        } else {
            if (activity is FipActivity) {
                activity.setRequestedOrientationLocked(1)
            }
        }
        ActivityHelper.showSystemBars(activity)
    }

    override fun onFullscreenClick() {
        // The counterpart of onSkipForwardClick: small screens enter fullscreen directly, larger
        // ones request a new orientation, and the system bars are hidden in both cases.
        val activity = getActivity()
        if (ColorUtil.isSmallScreen(requireContext())) {
            enterFullscreen()
        } else {
            if (activity is FipActivity) {
                activity.setRequestedOrientationLocked(6)
            }
        }
        ActivityHelper.hideSystemBars(activity)
    }

    override fun onPauseClick() {

        // For Gen8 content the subclass decides how to start playback; otherwise the player
        // resumes and the overlay button is updated.
        if (player.isGen8Content) {
            showErrorOrRetry()
        } else {
            player?.resumePlayback()
            resumePlayback()
        }
    }

    override fun onPlayClick() {
        // Pauses the player, then switches the overlay to the pause button.
        player?.pausePlayback()
        pausePlayback()
    }

    fun isPlaying(): Boolean {
        // A null player counts as not playing.
        return player?.isPlaying() ?: false
    }

    private fun updateAdState() {
        // One combined flag: either ad type marks an ad as playing.
        setAdState(
            exitPlayerFullscreen || scte350Active
        )
    }

    private fun setScte350Active(active: Boolean) {
        // Called by the load state observer; the combined ad state is recomputed on each change.
        scte350Active = active
        updateAdState()
    }


}
