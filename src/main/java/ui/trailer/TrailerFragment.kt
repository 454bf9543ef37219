/*
 * Plays a trailer inside a playback fragment. When the view is created, the content details from
 * the arguments are turned into a media request through a view model shared with the parent
 * fragment, and the returned stream is started on the player. A handler loop refreshes the seek
 * bar once a second while the user is not dragging it. An inner listener shows the elapsed time
 * during a drag and seeks when the drag ends. The position saved on pause is where the next
 * successful stream start resumes, and a failed request shows a network error and logs the result.
 */
package ui.trailer

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.annotation.OptIn
import androidx.fragment.app.viewModels
import androidx.media3.common.util.UnstableApi
import com.dalrera.android.tv.gen8.model.ContentDetails
import app.account.extensions.getParcelableCompat
import core.R
import app.detail.ContentDetailViewModel
import app.detail.getDrmClearMediaStream
import app.detail.getGen8MediaContent
import app.activityhelper.AnalyticsTracker
import app.activityhelper.NetworkErrorHelper
import app.model.Outcome
import org.slf4j.LoggerFactory
import app.ads.viewmodel.PlayerOverlayController
import app.ads.viewmodel.PlaybackFragment
import app.extension.formatClock
import java.util.concurrent.TimeUnit

@OptIn(UnstableApi::class)
open class TrailerFragment : PlaybackFragment() {

    companion object {
        /**
         * Compagnon qui permet de créer les arguments du fragment
         */
        fun createArguments(contentDetail: ContentDetails): Bundle {
            val bundle = Bundle()
            // The key must match the one readArguments looks up; with any other key contentDetails
            // stays null, so no title is shown and the trailer list is empty.
            bundle.putParcelable("bkp_content_detail", contentDetail)
            return bundle
        }
        /**
         * Logger
         */
        private val logger = LoggerFactory.getLogger(TrailerFragment::class.java)
    }

    /**
     * Stays null until readArguments finds the key; when null, observeMediaStream passes a null
     * content and an empty list of trailers.
     */
    private var contentDetails: ContentDetails? = null
    /**
     * Owned by the parent fragment, so this fragment and its parent share one view model instance;
     * requireParentFragment throws if this fragment is not nested.
     */
    private val viewModel: ContentDetailViewModel by viewModels<ContentDetailViewModel>(
        ownerProducer = { requireParentFragment() },
        factoryProducer = { ContentDetailViewModel.viewModelFactory() }
    )

    private val seekListener = SeekListener()
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch; while set, updateProgress leaves
     * the seek bar alone so the loop does not move the thumb under the user's finger.
     */
    private var seeking: Boolean = false

    /**
     * Milliseconds captured in onPause, used by the next successful start and then cleared, so
     * later starts begin at 0.
     */
    private var resumePosition: Long? = null

    /**
     * Méthode qui lit les arguments du fragment
     */
    private fun readArguments() {
        arguments?.let { args ->
            if (args.containsKey("bkp_content_detail")) {
                contentDetails = args.getParcelableCompat("bkp_content_detail", ContentDetails::class.java)
            }
        }
    }

    // Observe the DRM clear media stream and start playback.
    private fun observeMediaStream() {
        val content = contentDetails?.let { viewModel.getGen8MediaContent(it, null, null, null) }
        val availableTypes = contentDetails?.trailers ?: listOf()
        // The observer is bound to viewLifecycleOwner, and this method runs from onViewCreated and
        // again through startPlayback.
        viewModel.getDrmClearMediaStream(content, availableTypes)
            .observe(viewLifecycleOwner) {
                when (it) {
                    is Outcome.Success -> {
                        val mediaStream = it.value
                        // Without a player the stream is not played and resumePosition is kept for
                        // a later attempt.
                        val gen8Player = getMediaPlayer() ?: return@observe
                        // Zero or negative saved positions fall back to the start: -1 gives 0, and
                        // 42000 gives 42000.
                        val startTime = resumePosition?.takeIf { time -> time > 0 } ?: 0L
                        getVideoView()?.let { videoView -> gen8Player.setVideoView(videoView) }
                        // The error counter is kept and the sound is on.
                        gen8Player.playMediaStream(mediaStream, resetErrorCounter = false, mute = false, positionMs = startTime)
                        playStream(mediaStream)
                        // Cleared only after the stream is started, so a failure keeps the saved
                        // position.
                        resumePosition = null
                    }

                    is Outcome.Failure -> {
                        val ctx = requireContext()
                        val message = NetworkErrorHelper.getErrorMessage(ctx)
                        showError(message)
                        hideSpinner()

                        AnalyticsTracker.logRequestResult(
                            it.error,
                            getString(R.string.gen8_error_media_stream),
                            Bundle().apply {
                                putString("playableContext", "TRAILER")
                                putString("productId", contentDetails?.id)
                                putString("context", "PLAYER")
                            })
                    }
                }
            }
    }

    private inner class SeekListener : SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

        private var lastProgress = 0

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress is in milliseconds, the same unit as the seek bar max set from the content
            // duration and the value passed to seekTo.
            val newProgressString = progress.toLong().formatClock()
            getPlayerOverlay()?.getElapsedTimeView()?.let {
                it.text = newProgressString
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            seeking = true
            lastProgress = seekBar.progress
            // A timeout of 0 keeps the controller visible for the whole drag; onStopTrackingTouch
            // restores 5000 ms.
            getBinding()?.playerView?.setControllerShowTimeoutMs(0)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            seeking = false
            getPlayerOverlay()?.hideTopBarText()
            // The seek happens once, when the finger is lifted, not on each progress change.
            getMediaPlayer()?.seekTo(seekBar.progress.toLong())
            getBinding()?.playerView?.setControllerShowTimeoutMs(5000)
        }

        // Touches are consumed while no player is available
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            // Returning true consumes the touch, so the seek bar cannot be moved without a player;
            // with a player, false lets the seek bar handle it.
            return getMediaPlayer() == null
        }
    }

    override fun updateProgress() {
        super.updateProgress()

        if(!seeking) {
            // These defaults stay 0 when there is no player, which resets the seek bar to 0 of 0.
            var elapsedTime = 0L
            var videoDuration = 0L

            getMediaPlayer()?.let {
                elapsedTime = it.getCurrentPosition()
                videoDuration = it.getContentDuration()
            }

            getPlayerOverlay()?.getSeekBar()?.apply {
                max = videoDuration.toInt()
                progress = elapsedTime.toInt()
            }
        }

        // Post another message to update the elapsedTime view
        if (isAdded && !isUpdateSuspended) {
            // The runnable reschedules this method every second while the fragment is added and
            // updates are not suspended.
            handler.postDelayed(progressRunnable, 1000)
        }
    }

    override fun startPlayback() {
        observeMediaStream()
    }

    override fun updateDuration() {
        val player = getMediaPlayer()?.getPlayer() ?: return
        val newDurationString = player.duration.formatClock()
        getPlayerOverlay()?.getDurationView()?.let { it.text = newDurationString }
    }

    private fun getPlayerOverlay() = overlayController

    private fun getVideoView() = getPlayerContainer()

    // Named apart on the JVM from the getter of the base's binding.
    @JvmName("bindingOrNull")
    private fun getBinding() = binding

    /** Called by the base when the player is not playing on resume: the trailer is played again. */
    override fun showErrorOrRetry() {
        startPlayback()
    }

    /** The player is ready: the duration is shown and the progress updates start. */
    override fun onPlayerReadyAbstract() {
        updateDuration()
        // Pending callbacks are removed first so that a repeated ready event does not start a
        // second one-second loop.
        handler.removeCallbacks(progressRunnable)
        updateProgress()
    }

    override fun onPause() {
        getMediaPlayer()?.let {
            // Saved before the base pause runs, in milliseconds, so that observeMediaStream can
            // resume here.
            resumePosition = it.getPlaybackPosition().getPosition(TimeUnit.MILLISECONDS)
        }
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()

        getPlayerOverlay()?.applySeekMode(PlayerOverlayController.SeekMode.VOD)
        // Set our listeners
        getPlayerOverlay()?.setSeekListenersWithFlag(seekListener, seekListener, false)

        contentDetails?.let {
            // The title is shown with the French trailer label in front.
            getPlayerOverlay()?.setDescription("Bande-annonce : ${it.title}")
        }

        // Runs after readArguments because the request is built from contentDetails.
        observeMediaStream()

    }
}
