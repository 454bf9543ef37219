/*
 * Plays live TV channels inside a player and keeps the seek bar, program labels, notifications and
 * mini guide in step with what is playing. Arguments and the activity-scoped LiveViewModel's
 * playback state feed playChannel, which requests a playback window. On success,
 * DataResultObserver restores the timeline and posts a delayed StreamStarter that hands the stream
 * to the media player. Program changes arrive through the channel's program LiveData, a handler
 * message sent after each program ends, and ProgramWatcher on EPG updates, and all of them land in
 * setProgram. Seek bar touches set seekPending, which updateLiveState turns into the overlay's
 * seek mode. Observers are bound to viewLifecycleOwner in onViewCreated, and pending callbacks and
 * messages are cleared in onDestroyView and onStop.
 */
package app.guide.player

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.annotation.OptIn
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.app.notification.NotificationViewModel
import app.account.extensions.getParcelableCompat
import core.R
import app.details.ContentFipFragment
import app.extension.TimeFormat
import app.extension.getColorLogoUrlWithInit
import app.guide.OnProgramClickListener
import app.deeplink2.PlaybackWindow
import app.deeplink2.ChannelItem
import app.mediaerror.MediaContentError
import notification.NotificationBuilder
import org.slf4j.LoggerFactory
import app.ads.viewmodel.PlaybackFragment
import app.ads.viewmodel.PlayerOverlayController
import app.model.ApiResult
import app.model.Outcome
import app.guide2.GuideToolbarController
import app.activityhelper.ActivityHelper
import app.cast.CastSessionState
import app.activityhelper.NetworkErrorHelper
import app.activityhelper.AnalyticsTracker
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * A [androidx.fragment.app.Fragment] for a LIVE player.
 */
@OptIn(markerClass = [UnstableApi::class])
open class LivePlayerFragment : PlaybackFragment(), OnProgramClickListener,
    GuideToolbarController.GuideToolbarListener {

    companion object {
        private val LOG = LoggerFactory.getLogger(LivePlayerFragment::class.java)

        /**
         * Stores all three values under the keys that readArguments looks for. A null value is
         * still stored under its key, so reading it back gives null and overwrites the field.
         */
        fun buildArgs(program: Program?, channel: Channel?, channelThematic: ChannelThematic?): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("bkp_program", program)
            bundle.putParcelable("bkp_channel", channel)
            bundle.putParcelable("bkp_channel_thematic", channelThematic)
            return bundle
        }
    }

    /**
     * Program handed to liveViewModel.play from onViewCreated, and the fallback program when the
     * playback state is null. setProgram and playChannelProgram keep it current.
     */
    private var bookmarkProgram: Program? = null
    /**
     * Set to null in onLastPlayedChannel and then set again by showChannel, so it can be briefly
     * empty while the selected channel changes.
     */
    private var currentChannel: Channel? = null
    private var currentThematic: ChannelThematic? = null
    /**
     * Non-null while a past program is being restarted through a new playback request. While it is
     * set, showChannel stops observing live programs, onLastPlayedChannel keeps currentProgram,
     * playChannel can take its restart branch, and updateLiveState may pick RESTART_IN_PAST.
     * playChannelProgram and playChannelWithRestartDisabled clear it.
     */
    private var restartProgram: Program? = null
    private var currentProgram: Program? = null

    private lateinit var mLastPlayedChannelLiveData: MutableLiveData<Channel?>
    private lateinit var mLastPlayedChannelObserver: Observer<Channel?>

    /**
     * Program source for the current channel. handleSwitchMessage and showChannel replace it, and
     * both remove the old source's observers first so that only one source feeds programObserver.
     */
    private var programLiveData: LiveData<Program?>? = null
    private lateinit var lastEpgUpdateObserver: Observer<Long?>

    /**
     * Playback window request for the current channel, replaced on each playChannel call after its
     * observers are removed.
     */
    private var directPlaybackLiveData: LiveData<Outcome<PlaybackWindow, ApiResult<MediaContentError>>>? = null

    /**
     * Position saved in onPause. seekTarget consumes it once and then sets it to -1, so only the
     * next stream start resumes from it.
     */
    private var seekPosition: Long = 0L
    /**
     * True when playback is meant to be behind the live point, either after a seek or during a
     * restart. updateLiveState reads it, and a failed window request with this flag set shows the
     * restart-failed notice instead of a generic error.
     */
    private var seekPending: Boolean = false

    /**
     * Created lazily in onPlayerShown and reused after that, only getting new arguments each time.
     */
    private var childFragment: MiniGuideFragment? = null
    /**
     * While the user drags the thumb, updateProgress leaves the seek bar alone so the drag is not
     * overwritten.
     */
    private var isSeekTracking: Boolean = false

    /**
     * Channel picked by channel up/down or selection but not yet playing. The next up/down press
     * steps from it instead of from currentChannel, so repeated presses keep moving.
     */
    private var pendingChannel: Channel? = null

    /**
     * Last scheduled stream start, kept so that a newer request or a switch to another channel can
     * cancel it.
     */
    private var streamStarter: StreamStarter? = null

    /**
     * Scoped to the activity, so the same instance and its LiveData are shared by every fragment
     * that asks for it with the activity as owner.
     */
    private val liveViewModel: LiveViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { LiveViewModel.getFactory() }
    )
    private val notificationViewModel: NotificationViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { NotificationViewModel.factory }
    )
    private val dataResultObserver = DataResultObserver()
    private val seekBarListener = SeekBarListener()
    private val seekBarState = ProgramTimelineController()
    private val programWatcher = ProgramWatcher()

    // True until the fragment has been resumed once after its view was created
    private var isStopped: Boolean = true
    /**
     * Runs on the main thread. Message code 1 means the current program has ended and the program
     * source should be fetched again.
     */
    private val switchHandler: Handler = Handler(Looper.getMainLooper()) { message -> handleSwitchMessage(this, message) }
    /**
     * Removed in onDestroy, and bound to viewLifecycleOwner when observed in onViewCreated.
     */
    private var channelObserver: Observer<LiveViewModel.ChannelState?> =
        Observer { channelState -> onStreamChanged(this, channelState) }
    private val programObserver: Observer<Program?> = Observer { program -> onProgramChanged(this, program) }

    private fun readArguments() {
        val arguments = arguments
        if (arguments != null) {
            if (arguments.containsKey("bkp_program")) {
                bookmarkProgram = arguments.getParcelableCompat("bkp_program", Program::class.java)
            }
            if (arguments.containsKey("bkp_channel")) {
                currentChannel = arguments.getParcelableCompat("bkp_channel", Channel::class.java)
            }
            if (arguments.containsKey("bkp_channel_thematic")) {
                currentThematic = arguments.getParcelableCompat("bkp_channel_thematic", ChannelThematic::class.java)
            }
        }
    }

    /**
     * The message is sent by onProgramChanged shortly after a program's end time. The old program
     * source is dropped before the new one is observed, which avoids double callbacks into
     * programObserver. Returning false for any other code leaves the message to the Handler's
     * normal handling.
     */
    private fun handleSwitchMessage(fragment: LivePlayerFragment, message: Message): Boolean {
        var handled = true
        if (message.what == 1) {
            val channel = fragment.currentChannel
            if (channel != null) {
                fragment.programLiveData?.removeObservers(fragment.viewLifecycleOwner)
                val data = fragment.liveViewModel.programsOf(channel)
                fragment.programLiveData = data
                data.observe(fragment.viewLifecycleOwner, fragment.programObserver)
            }
        } else {
            handled = false
        }
        return handled
    }

    /**
     * Does nothing once the fragment is detached. On success the order matters: the timeline is
     * restored before ProgramWatcher is posted and before the stream start is scheduled. On
     * failure the analytics report is sent in both branches.
     */
    private inner class DataResultObserver : Observer<Outcome<PlaybackWindow, ApiResult<MediaContentError>>> {
        override fun onChanged(dataResult: Outcome<PlaybackWindow, ApiResult<MediaContentError>>) {
            if (isAdded) {
                if (dataResult is Outcome.Success) {
                    val channelItem = dataResult.value
                    if (channelItem.isLiveRestart) {
                        showLiveNotification(true)
                    }
                    updateChannelItem(channelItem)
                    // Posted rather than run now, so the program is looked up after the timeline
                    // has been restored from the window.
                    getPlayerBinding()?.root?.post(programWatcher)
                    scheduleStreamStart(channelItem.multiDrmMediaStream)
                    selectChannelOfStream(channelItem.multiDrmMediaStream)
                    // Publishes currentChannel as the selected channel in the view model.
                    releaseChannel()
                } else if (dataResult is Outcome.Failure) {
                    // A failed restart or seek-back request returns the overlay to live state and
                    // tells the user; any other failure shows a network error.
                    if (seekPending) {
                        seekPending = false
                        updateLiveState()
                        showRestartFailedNotification()
                    } else {
                        showError(NetworkErrorHelper.getErrorMessage(requireContext()))
                    }
                    val error = dataResult.error
                    val message = getString(R.string.gen8_error_media_stream)
                    val bundle = Bundle().apply {
                        putString("playableContext", "LIVE")
                        putString("channel", currentChannel?.title)
                        putString("context", "PLAYER")
                    }
                    AnalyticsTracker.reportError(error, message, bundle)
                }
            }
        }
    }

    private inner class SeekBarListener : SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
        private var lastProgress: Int = 0

        // Keeps the requested position inside the seekable window of the stream
        private fun computeSeekPosition(contentDuration: Long, seekBarProgress: Long): Long {
            // In this branch the end of the bar is matched to the end of the content, and the
            // result stays between 5 s from the start and 5 s from the end.
            if (contentDuration <= seekBarState.getDurationMs()) {
                val durationMs = seekBarState.getDurationMs()
                var position = 5000L
                if (seekBarProgress >= durationMs - 5000L) {
                    position = contentDuration - 5000L
                } else if (seekBarProgress >= seekBarState.getDurationMs() - contentDuration) {
                    position = contentDuration - (seekBarState.getDurationMs() - seekBarProgress)
                }
                return position
            }
            // When the content is longer than the timeline, the raw progress is used, but it is
            // raised to a floor computed from the time since the program started, as long as that
            // floor is positive.
            var progress = seekBarProgress
            val program = currentProgram
            if (program != null) {
                val minimum = System.currentTimeMillis() - program.startDateMs - 17995984L
                if (minimum > 0L && progress < minimum) {
                    progress = minimum
                }
            }
            return progress
        }

        /**
         * Without an underlying player object the raw progress is passed through unchanged.
         * Without a media player nothing seeks.
         */
        private fun seekToProgress(seekBar: SeekBar) {
            val progress = seekBar.progress.toLong()
            val player = getMediaPlayer()
            if (player != null) {
                val exoPlayer = player.getPlayer()
                player.seekTo(if (exoPlayer != null) computeSeekPosition(exoPlayer.contentDuration, progress) else progress)
            }
        }

        /**
         * The secondary progress marks the live point. While playback runs, the thumb cannot pass
         * it. For example, with secondary 2000 and max 3600, progress 2500 is reset to 2000. That
         * reset calls back here with 2000, which passes the check.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val secondaryProgress = Math.max(0, Math.min(seekBar.secondaryProgress, seekBar.max))
            if (progress > secondaryProgress && !seekBarState.isPaused()) {
                seekBar.progress = secondaryProgress
            }
        }

        /**
         * A timeout of 0 keeps the player controller on screen for the whole drag.
         */
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            isSeekTracking = true
            lastProgress = seekBar.progress
            getPlayerBinding()?.playerView?.setControllerShowTimeoutMs(0)
        }

        /**
         * The seek runs before seekPending is set, and seekPending is true whenever the thumb was
         * left anywhere other than the live point. The usual 5000 ms controller timeout is
         * restored afterwards.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            isSeekTracking = false
            getControls()?.hideTopBarText()
            seekToProgress(seekBar)
            seekPending = seekBar.progress != seekBar.secondaryProgress
            updateLiveState()
            getPlayerBinding()?.playerView?.setControllerShowTimeoutMs(5000)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            return getMediaPlayer() == null
        }
    }

    /**
     * Finds the program airing at the current playback point and applies it once the tracked
     * program has run out. It runs again on EPG updates and on its own repost, and only one post
     * is kept pending at a time.
     */
    private inner class ProgramWatcher : Runnable, Observer<Program?> {
        private var liveDataSource: LiveData<Program?>? = null

        private var targetProgram: Program? = null

        @UiThread
        override fun run() {
            // Clears any earlier post of itself so that repeated triggers do not stack.
            getPlayerBinding()?.root?.removeCallbacks(this)
            targetProgram = seekBarState.getStartProgram()
            if (!seekBarState.isPaused() && getMediaPlayer() != null) {
                val channel = currentChannel
                if (channel != null) {
                    // Without a start program the lookup uses the wall clock. Otherwise it uses
                    // the program start plus the playback position: a program starting at 20:00
                    // with a position of 15 minutes looks up the program at 20:15.
                    var serverTimeMs = System.currentTimeMillis()
                    val target = targetProgram
                    if (target != null) {
                        serverTimeMs = target.startDateMs + getMediaPlayer()!!.getPlaybackPosition().getPosition(TimeUnit.MILLISECONDS)
                    }
                    liveDataSource?.removeObserver(this)
                    liveDataSource = liveViewModel.getTvProgramAtDate(channel, serverTimeMs)
                    liveDataSource!!.observe(viewLifecycleOwner, this)
                }
            } else {
                // When paused or without a player, the timeline's start program is applied
                // directly and no lookup is made.
                setProgram(targetProgram)
            }
        }

        /**
         * delay is the time left in the tracked program. For a 60-minute program with offset 0 and
         * progress at 50 minutes, delay is 10 minutes, so the program is not applied yet. Without
         * a target or player the delay is 0 and the program is applied at once.
         */
        override fun onChanged(program: Program?) {
            var delay: Long = 0
            val target = targetProgram
            if (target != null && getMediaPlayer() != null) {
                delay = target.endDateMs - target.startDateMs + seekBarState.getOffsetMs() - seekBarState.getProgressValue()
            }

            if (delay <= 0) {
                liveDataSource?.removeObserver(this)
                setProgram(program)
            }
            // Reposts itself whether or not the program changed, never sooner than 30 s.
            getPlayerBinding()?.root?.postDelayed(programWatcher, max(delay, 30_000L))
        }
    }

    /**
     * Binds the player's video view when a container exists, then starts the stream at seekTarget.
     * Reading seekTarget here consumes any position saved on pause.
     */
    private inner class StreamStarter(val stream: MediaStream) : Runnable {
        override fun run() {
            val player = getMediaPlayer()
            if (player != null) {
                val surface = getPlayerContainer()
                if (surface != null) {
                    player.setVideoView(surface)
                }
                player.playMediaStream(stream, true, false, positionMs = seekTarget)
            }
        }
    }

    /**
     * readArguments must run before the first play call so that the channel and program from the
     * arguments are used. The seek listeners are attached before the observers that can start
     * playback.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        isStopped = true
        readArguments()
        liveViewModel.play(currentChannel, bookmarkProgram, false, true)
        getControls()?.setSeekListeners(seekBarListener, seekBarListener)
        liveViewModel.playbackState.observe(viewLifecycleOwner, channelObserver)
        mLastPlayedChannelObserver = Observer { channel -> onLastPlayedChannel(this, channel) }
        mLastPlayedChannelLiveData = liveViewModel.getSelectedChannelLiveData()
        mLastPlayedChannelLiveData.observe(viewLifecycleOwner, mLastPlayedChannelObserver)
        lastEpgUpdateObserver = Observer { time -> onEpgUpdated(this, time) }
        liveViewModel.getServerTime().observe(viewLifecycleOwner, lastEpgUpdateObserver)
        getControls()?.setDescription(getString(R.string.player_live_label))
        val seekBar = getControls()?.getSeekBar()
        // The layout listener stays registered and fires on every layout; onSeekBarLaidOut acts
        // only until a timeline duration is set.
        seekBar?.viewTreeObserver?.addOnGlobalLayoutListener { onSeekBarLaidOut(this, seekBar) }
        liveViewModel.channels.observe(viewLifecycleOwner) { channels -> getControls()?.setChannels(channels) }
        getPlayerBinding()?.playerView?.showController()
    }

    /**
     * Schedules the program refresh 1 s after the program ends. If that time has already passed,
     * Handler clamps the negative delay to 0 and delivers it at once.
     */
    private fun onProgramChanged(fragment: LivePlayerFragment, program: Program?) {
        fragment.setProgram(program)
        if (program != null) {
            fragment.switchHandler.sendEmptyMessageDelayed(1, program.endDateMs + 1000 - System.currentTimeMillis())
        }
    }

    /**
     * With no state from the view model, falls back to the channel and program read from the
     * arguments.
     */
    private fun onStreamChanged(
        fragment: LivePlayerFragment,
        channelState: LiveViewModel.ChannelState?
    ) {
        if (channelState == null) {
            fragment.startPlayback(fragment.currentChannel, fragment.bookmarkProgram, false)
        } else {
            fragment.startPlayback(channelState.channel, channelState.program, channelState.isRestart)
        }
    }

    @UiThread
    private fun startPlayback(channel: Channel?, program: Program?, restart: Boolean) {
        currentProgram = program
        if (!CastSessionState.isMediaActive()) {
            playChannel(channel, program, restart)
        }
    }

    /**
     * When the stream allows starting over, seeks within the current stream to the program's
     * elapsed point. Otherwise it marks restartProgram and asks for a new restart playback.
     * Setting restartProgram first is what lets playChannel take its restart branch when the new
     * state arrives.
     */
    private fun applySeekState() {
        val program = currentProgram ?: return
        if (liveViewModel.canStartOver()) {
            val player = getMediaPlayer()
            if (player != null) {
                player.seekTo(seekBarState.getElapsed().toLong())
                seekPending = true
                updateLiveState()
            }
        } else {
            getControls()?.applySeekMode(PlayerOverlayController.SeekMode.NO_SEEK)
            restartProgram = program
            liveViewModel.play(currentChannel, program, true, true)
        }
    }

    /**
     * Restores the timeline from the new playback window and moves the time labels to match.
     */
    private fun updateChannelItem(channelItem: PlaybackWindow) {
        seekBarState.restore(channelItem)
        getControls()?.getSeekBar()?.let { seekBar ->
            seekBarState.updateTranslations(seekBar, getControls()?.getStartTimeView(), getControls()?.getEndTimeView())
        }
    }

    // Start position for the next stream; a position saved on pause is used only once
    private val seekTarget: Long
        get() {
            var target = C.TIME_UNSET
            if (getMediaPlayer() != null) {
                val savedPosition = seekPosition
                if (savedPosition > 0L) {
                    seekPosition = -1L
                    target = savedPosition
                } else if (restartProgram != null) {
                    target = seekBarState.getElapsed().toLong()
                }
            }
            return target
        }

    private fun releaseChannel() {
        liveViewModel.setSelectedChannel(currentChannel)
    }

    /**
     * Cancels the previous start so that, when windows arrive in quick succession, only the stream
     * of the last one is started, 200 ms after it arrives.
     */
    private fun scheduleStreamStart(stream: MediaStream) {
        if (streamStarter != null) {
            mainHandler.removeCallbacks(streamStarter!!)
        }

        val starter = StreamStarter(stream)
        mainHandler.postDelayed(starter, 200)
        streamStarter = starter
    }

    @UiThread
    private fun setProgram(program: Program?) {
        // Updates only on a real change, or while no program is set, so a null program still
        // refreshes the title to the unavailable text. Progress and label positions are refreshed
        // on every call.
        if (program != currentProgram || currentProgram == null) {
            bookmarkProgram = program
            currentProgram = program
            seekBarState.setProgram(program)
            getControls()?.setTitle(program?.title ?: getString(R.string.player_control_program_unavailable))
            updateProgramInfo()
            // Seeking is allowed only while a program is known.
            getControls()?.setSeekEnabled(currentProgram != null)
            updateLiveState()
        }
        updateProgress()

        getControls()?.getSeekBar()?.let { seekBar ->
            seekBarState.updateTranslations(seekBar, getControls()?.getStartTimeView(), getControls()?.getEndTimeView())
        }
    }

    private fun updateProgramInfo() {
        val program = currentProgram
        if (program != null) {
            val endTime = TimeFormat.formatHourMinute(program.endDateMs)
            val startTime = TimeFormat.formatHourMinute(program.startDateMs)

            getControls()?.getStartTimeView()?.text = startTime
            getControls()?.getEndTimeView()?.text = endTime
        } else {
            getControls()?.getStartTimeView()?.text = ""
            getControls()?.getEndTimeView()?.text = ""
        }
    }

    /** The player is ready: the times of the program are shown. */
    override fun onPlayerReadyAbstract() = updateProgramInfo()

    /**
     * Checked in order. A restart program that has already ended gives RESTART_IN_PAST no matter
     * what else holds. Otherwise, with start-over or live restart available, a pending seek gives
     * the in-past restart mode, and the availability check gives LIVE_WITH_RESTART. Without
     * restart, a pending seek gives the in-past no-restart mode. In every other case the mode
     * stays LIVE_NO_RESTART.
     */
    @UiThread
    private fun updateLiveState() {
        var seekMode = PlayerOverlayController.SeekMode.LIVE_NO_RESTART
        val program = restartProgram
        if (program != null && program.endDateMs < System.currentTimeMillis()) {
            seekMode = PlayerOverlayController.SeekMode.RESTART_IN_PAST
        } else if (liveViewModel.canStartOver() || liveViewModel.isLiveRestartAvailable()) {
            if (seekPending) {
                seekMode = PlayerOverlayController.SeekMode.LIVE_WITH_RESTART_AND_IN_PAST
            } else if (liveViewModel.checkRestartAvailability(currentChannel, currentProgram, requireContext().resources)) {
                seekMode = PlayerOverlayController.SeekMode.LIVE_WITH_RESTART
            }
        } else if (seekPending) {
            seekMode = PlayerOverlayController.SeekMode.LIVE_NO_RESTART_AND_IN_PAST
        }

        getControls()?.applySeekMode(seekMode)
    }

    private fun showRestartFailedNotification() {
        val title = getString(R.string.notification_restart_failed_title)
        val description = getString(R.string.notification_restart_failed_description)
        val drawable = R.drawable.ic_notification_restart
        notificationViewModel.addNotification(NotificationBuilder()
                .withTitle(title)
                .withDescription(description)
                .withLeftIcon(R.color.notification_warning, drawable))
    }

    /**
     * Picks between the restart and back-to-live title and icon.
     */
    private fun showLiveNotification(restart: Boolean) {
        val title = getString(if (restart) R.string.notification_restart_title else R.string.notification_back_to_live_title)
        val drawable = if (restart) R.drawable.ic_notification_restart else R.drawable.ic_notification_live
        notificationViewModel.addNotification(NotificationBuilder()
                .withTitle(title)
                .withDescription("")
                .withLeftIcon(R.color.notification_info, drawable))
    }

    @UiThread
    override fun updateProgress() {
        super.updateProgress()
        if (currentProgram != null) {
            val player = getMediaPlayer()
            if (player != null) {
                seekBarState.setMediaPosition(player.getPlaybackPosition())
            }

            if (isAdded && !isSeekTracking) {
                val exoPlayer = getMediaPlayer()?.getPlayer()
                if (exoPlayer != null) {
                    getControls()?.getSeekBar()?.let { seekBar ->
                        seekBarState.updateProgress(exoPlayer.contentDuration, seekBar)
                        seekBarState.updateLabels(seekBar, getControls()?.getCurrentTimeView(), getControls()?.getStartTimeView(), getControls()?.getEndTimeView())
                    }
                }
            }

            if (isAdded && !isUpdateSuspended) {
                mainHandler.postDelayed(progressRunnable, 1000)
            }
        } else {
            getControls()?.getSeekBar()?.progress = 0
            getControls()?.getSeekBar()?.secondaryProgress = 0
            getControls()?.getCurrentTimeView()?.text = ""
        }
    }

    @UiThread
    private fun showChannel(channel: Channel) {
        currentChannel = channel
        getControls()?.setChannelInfo(channel)
        if (context != null) {
            getControls()?.setPoster(requireContext(), channel.getColorLogoUrlWithInit(requireContext()))
        }

        programLiveData?.removeObservers(viewLifecycleOwner)

        switchHandler.removeMessages(1)

        programLiveData = liveViewModel.programsOf(channel)
        if (restartProgram == null && programLiveData != null) {
            programLiveData!!.observe(viewLifecycleOwner, programObserver)
        }
    }

    override fun onProgramSelected(channel: Channel, program: Program?) {
        // Forwards the choice to the parent and hides the player only when the channel has both
        // access and a stream. Otherwise the user sees one of two errors: no stream on this
        // device, or no access to the channel.
        if (channel.isAccess) {
            if (channel.isStreamAvailable) {
                if (parentFragment is OnProgramClickListener) {
                    (parentFragment as OnProgramClickListener).onProgramSelected(channel, program)
                }
                onPlayerHidden()
            } else {
                notificationViewModel.addNotification(NotificationBuilder()
                        .withDescription(getString(R.string.channel_not_available_on_mobile))
                        .withLeftIcon(R.color.notification_error, R.drawable.ic_notification_error))
            }
        } else {
            notificationViewModel.addNotification(NotificationBuilder()
                    .withDescription(getString(R.string.optional_channel_from_player))
                    .withLeftIcon(R.color.notification_error, R.drawable.ic_notification_error))
        }
    }

    /**
     * The program is cleared unless a restart is in progress, so the following updateProgress
     * resets the bar. Both channel fields are cleared before showChannel sets the new current
     * channel.
     */
    private fun onLastPlayedChannel(fragment: LivePlayerFragment, channel: Channel?) {
        if (fragment.restartProgram == null) {
            fragment.currentProgram = null
            fragment.seekBarState.setProgram(null)
        }

        fragment.currentChannel = null
        fragment.pendingChannel = null

        fragment.updateProgress()

        if (channel != null) {
            fragment.showChannel(channel)
        }
    }

    /**
     * A null update is ignored. Any other value posts ProgramWatcher, which looks the program up
     * again.
     */
    private fun onEpgUpdated(fragment: LivePlayerFragment, epgUpdateTime: Long?) {
        if (epgUpdateTime != null) {
            fragment.getPlayerBinding()?.root?.post(fragment.programWatcher)
        }
    }

    /**
     * The timeline has no duration until the bar has a width. The bar's measured width is passed
     * to setDuration, and this happens at most once, at the first layout with a non-zero width.
     */
    private fun onSeekBarLaidOut(fragment: LivePlayerFragment, seekBar: AppCompatSeekBar) {
        if (fragment.seekBarState.getDurationMs() == 0L && seekBar.measuredWidth != 0) {
            fragment.seekBarState.setDuration(seekBar.measuredWidth.toLong())
            fragment.seekBarState.updateTranslations(seekBar, fragment.getControls()?.getStartTimeView(), fragment.getControls()?.getEndTimeView())
        }
    }

    @UiThread
    private fun playChannel(channel: Channel?, program: Program?, restart: Boolean) {
        getControls()?.setDescription(null)
        getControls()?.setTitle(null)

        if (channel != null && (!channel.isAccess || !channel.isStreamAvailable)) {
            if (currentProgram == null) {
                showError(getString(R.string.player_channel_unavailable))
            }
        } else if (channel != null) {
            directPlaybackLiveData?.removeObservers(viewLifecycleOwner)

            clearStreamIfChanged(channel)

            // The restart request is used only when the state asks for a restart, a program is
            // given and restartProgram is set. Otherwise a channel window is requested, and
            // seekPending follows whether a restart program is still set.
            if (program != null && restartProgram != null && restart) {
                seekPending = true
                directPlaybackLiveData = liveViewModel.getRestartData(channel, program)
                directPlaybackLiveData?.observe(viewLifecycleOwner, dataResultObserver)
            } else {
                seekPending = restartProgram != null
                directPlaybackLiveData = liveViewModel.getChannelRestartData(channel)
                directPlaybackLiveData?.observe(viewLifecycleOwner, dataResultObserver)
            }
            updateLiveState()
        }
    }

    // Drops the pending stream start when it belongs to another channel
    private fun clearStreamIfChanged(channel: Channel) {
        val mediaContent = streamStarter?.stream?.mediaContent as ChannelItem?
        if (mediaContent?.epgId != channel.epgId) {
            streamStarter?.let { mainHandler.removeCallbacks(it) }
            streamStarter = null
        }
    }

    override fun onThematicChanged(thematic: ChannelThematic) {
        if (parentFragment is GuideToolbarController.GuideToolbarListener) {
            (parentFragment as GuideToolbarController.GuideToolbarListener).onThematicChanged(thematic)
        }
    }

    /**
     * Public entry for playing a given channel and program live. It drops any restart and pending
     * channel before asking the view model to play.
     */
    fun playChannelProgram(channel: Channel?, program: Program?) {
        restartProgram = null
        bookmarkProgram = program
        currentChannel = channel
        pendingChannel = null
        liveViewModel.play(currentChannel, program, false, true)
    }

    @UiThread
    override fun onPlayerShown() {
        super.onPlayerShown()
        if (childFragment == null) {
            childFragment = MiniGuideFragment()
        }
        childFragment?.arguments = MiniGuideFragment.newArguments(currentChannel, currentThematic)
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.mini_guide_container, childFragment!!).commit()
    }

    @UiThread
    override fun onPlayerHidden() {
        super.onPlayerHidden()
        val fragment = childFragment
        if (fragment != null && fragment.isAdded) {
            childFragmentManager.beginTransaction().remove(childFragment!!).commit()
            ActivityHelper.updateSystemUi(requireActivity())
        }
    }

    /**
     * Retries from the view model's last playback state, but only after the fragment has been
     * resumed and only when that state names a channel.
     */
    override fun showErrorOrRetry() {
        if (!isStopped) {
            val state = liveViewModel.playbackState.value
            if (state != null && state.channel != null) {
                startPlayback(state.channel, state.program, state.isRestart)
            }
        }
    }

    fun setThematic(channelThematic: ChannelThematic?) {
        currentThematic = channelThematic
    }

    override fun onDestroy() {
        super.onDestroy()
        liveViewModel.playbackState.removeObserver(channelObserver)
    }

    /**
     * The watcher is cancelled before super while the player binding is still reachable. The
     * pending switch message is removed so that it does not re-observe programs after the view is
     * gone.
     */
    override fun onDestroyView() {
        getControls()?.clearListeners()
        getPlayerBinding()?.root?.removeCallbacks(programWatcher)
        super.onDestroyView()
        programLiveData?.removeObservers(viewLifecycleOwner)
        directPlaybackLiveData?.removeObservers(viewLifecycleOwner)
        switchHandler.removeMessages(1)
    }

    override fun onResume() {
        super.onResume()
        isStopped = false
    }

    /**
     * The position is read before super.onPause so that the next stream start can resume from it
     * through seekTarget.
     */
    override fun onPause() {
        val player = getMediaPlayer()
        if (player != null) {
            seekPosition = player.getPlaybackPosition().getPosition(TimeUnit.MILLISECONDS)
        }
        super.onPause()
    }

    /**
     * Stops program lookups while the fragment is not visible.
     */
    override fun onStop() {
        super.onStop()
        getPlayerBinding()?.root?.removeCallbacks(programWatcher)
    }

    /**
     * Starts from pendingChannel, so repeated presses continue from the last channel previewed.
     * The found channel's programs are forwarded to the parent.
     */
    override fun onChannelDownClick() {
        if (isAdded) {
            val channel: Channel? = pendingChannel ?: currentChannel
            if (channel != null) {
                val previousChannel = liveViewModel.getChannelByNumber(channel.getNumber())
                if (previousChannel != null) {
                    observeChannelPrograms(previousChannel)
                }
            }
        }
    }

    override fun onChannelUpClick() {
        if (isAdded) {
            val channel: Channel? = pendingChannel ?: currentChannel
            if (channel != null) {
                val nextChannel = liveViewModel.getChannelByNumberFallback(channel.getNumber())
                if (nextChannel != null) {
                    observeChannelPrograms(nextChannel)
                }
            }
        }
    }

    /**
     * With seeking enabled, starts the program over and puts the parent into restart mode.
     * Otherwise the notification text depends on whether start-over is supported at all.
     */
    override fun onRewindClick() {
        val parent = requireParentFragment() as ContentFipFragment
        if (getControls()?.isSeekEnabled() == true) {
            applySeekState()
            parent.setRestartMode(true)
        } else {
            val description = if (!liveViewModel.canStartOver()) {
                getString(R.string.notification_restart_not_available_description)
            } else {
                getString(R.string.notification_restart_not_available_other_description)
            }
            notificationViewModel.addNotification(NotificationBuilder()
                    .withTitle(getString(R.string.notification_restart_not_available_title))
                    .withDescription(description)
                    .withLeftIcon(R.color.notification_warning, R.drawable.ic_notification_restart))
        }
    }

    /**
     * Selecting the channel already playing does nothing.
     */
    override fun onChannelSelected(channel: Channel) {
        val channelItemId = channel.epgId

        if (channelItemId != currentChannel?.epgId && isAdded) {
            observeChannelPrograms(channel)
        }
    }

    /**
     * Replaces the previous preview observer, so an earlier channel stops forwarding programs.
     * Each program emitted for the new channel is passed to the parent as a selection.
     */
    private fun observeChannelPrograms(channel: Channel) {
        pendingChannel = channel
        if (channelProgramObserver != null) {
            channelProgramLiveData?.removeObserver(channelProgramObserver!!)
        }
        clearStreamIfChanged(channel)
        channelProgramLiveData = liveViewModel.programsOf(channel)
        this.channelProgramObserver = Observer { program ->
            onProgramChangedFor(
                fragment = this,
                forChannel = channel,
                program = program
            )
        }
        channelProgramLiveData?.observe(viewLifecycleOwner, channelProgramObserver!!)
    }

    private fun onProgramChangedFor(fragment: LivePlayerFragment, forChannel: Channel, program: Program?) {
        if (fragment.parentFragment is OnProgramClickListener) {
            (fragment.parentFragment as OnProgramClickListener).onProgramSelected(forChannel, program)
        }
    }

    /**
     * Preview source and observer for a channel chosen through up/down or selection; each new
     * choice replaces both.
     */
    private var channelProgramLiveData: LiveData<Program?>? = null
    private var channelProgramObserver: Observer<Program?>? = null

    /**
     * Returns to live, tells the user, and takes the parent out of restart mode when the parent is
     * a ContentFipFragment.
     */
    override fun onLiveClick() {
        playChannelWithRestartDisabled()

        showLiveNotification(restart = false)
        val fragment = requireParentFragment()
        if (fragment is ContentFipFragment) {
            fragment.setRestartMode(false)
        }
    }

    /**
     * With start-over, a program still airing is brought back to live by seeking the current
     * stream to C.TIME_UNSET, with no new request. Failing that, live play of the channel is
     * requested with no program. Without start-over, the current program is requested again
     * without restart.
     */
    private fun playChannelWithRestartDisabled() {
        if (liveViewModel.canStartOver()) {
            val program = currentProgram
            if (program != null && program.endDateMs > System.currentTimeMillis() && getMediaPlayer() != null) {
                seekPending = false
                updateLiveState()
                getMediaPlayer()?.seekTo(C.TIME_UNSET)
                return
            }
            if (currentChannel != null) {
                restartProgram = null
                liveViewModel.play(currentChannel, null, false, true)
            }
        } else {
            restartProgram = null
            liveViewModel.play(currentChannel, currentProgram, false, true)
        }
    }

    /**
     * Keeps the selected channel in step with the stream: when the stream's content is a
     * ChannelItem whose id differs from the current channel's, or there is no current channel,
     * that channel is selected by its epgId.
     */
    private fun selectChannelOfStream(stream: MediaStream) {
        val channel = currentChannel
        val mediaContent = stream.mediaContent
        if ((channel == null || channel.id != mediaContent?.id) && mediaContent is ChannelItem) {
            liveViewModel.selectChannelByEpgId(mediaContent.epgId)
        }
    }
}
