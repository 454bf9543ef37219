/*
 * Plays one recording inside a host screen. The record comes from the arguments or from setRecord,
 * and a session is opened through the view model. Once the session arrives, the stream starts at a
 * saved position or at the record's begin offset. While not seeking, a one-second progress loop on
 * the base class handler feeds the progress tracker and the overlay seek bar, and it pauses
 * playback when the tracker reports enough buffered. onPause saves the position and closes the
 * session, showErrorOrRetry opens it again, and watch and delete actions are handed to the parent.
 */
package recordplayer

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.annotation.OptIn
import androidx.fragment.app.viewModels
import androidx.media3.common.util.UnstableApi
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordSession
import app.account.extensions.getParcelableCompat
import com.welvelia.android.normeren.R
import app.dialog.ConfirmDialog
import app.extension.exhaustive
import app.extension.formatClock
import app.extension.getColorLogoUrlWithInit
import if_.RecordFipFragment
import app.model.Outcome
import app.ads.viewmodel.PlaybackFragment
import app.ads.viewmodel.PlayerOverlayController
import recordui.RecordAdapter
import recordui.RecordViewModel
import java.util.concurrent.TimeUnit

@OptIn(UnstableApi::class)
class RecordPlayerFragment : PlaybackFragment(), RecordAdapter.RecordActionListener {

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(RecordPlayerFragment::class.java)
        /**
         * Bundle key shared by createArguments and readArguments, so both must use this same
         * constant.
         */
        private const val KEY_CURRENT_RECORD = "bkp_gen8_record"

        fun createArguments(record: Record): Bundle = Bundle().apply {
            putParcelable(KEY_CURRENT_RECORD, record)
        }
    }

    /**
     * The view model belongs to this fragment and is built by the factory from RecordViewModel.
     */
    private val viewModel: RecordViewModel by viewModels(
        factoryProducer = { RecordViewModel.getFactory() }
    )

    private var records: List<Record> = emptyList()
    /**
     * Holds the record's begin offset and duration, so every seek bar value is relative to the
     * begin offset.
     */
    private val seekHelper = RecordProgressTracker()
    private val seekListener = SeekListener()

    // --- Session state ---
    private var currentRecord: Record? = null
    private var recordSession: RecordSession? = null

    // --- UI ---
    private var controlsFragment: RecordListFragment? = null

    // --- Seek state ---
    private var seeking = false
    /**
     * Set in onPause and read once by updateRecordDisplay, which then clears it.
     */
    private var resumePositionMs: Long? = null

    /**
     * Sets currentRecord only when the key is present, so a record given earlier through setRecord
     * is kept otherwise.
     */
    private fun readArguments() {
        arguments?.let { args ->
            if (args.containsKey(KEY_CURRENT_RECORD)) {
                currentRecord = args.getParcelableCompat(KEY_CURRENT_RECORD, Record::class.java)
            }
        }
    }

    /**
     * With no record it does nothing. Once a session is held (it is kept after onPause closes it),
     * openNewSession is passed that session; otherwise openSession is called. Either way the
     * result arrives in the session observer set up in onViewCreated.
     */
    private fun startPlaybackIfReady() {
        val record = currentRecord ?: return
        val session = recordSession
        if (session != null) viewModel.openNewSession(session, record) else viewModel.openSession(record)
    }

    /**
     * Needs both a record and a session, and returns quietly without either. It also returns
     * before playing if there is no stream or no player.
     */
    private fun updateRecordDisplay() {
        val record = currentRecord ?: return
        val session = recordSession ?: return

        getOverlayController()?.setDescription(record.title)

        getOverlayController()?.let { overlay ->
            val context = requireContext()
            val channel = viewModel.getChannelByEpgId(record.epgId)
            overlay.setPoster(context, channel?.getColorLogoUrlWithInit(context))
        }

        seekHelper.setupRecord(requireContext(), record, session)

        val recordStream = viewModel.getRecordStream(record, session) ?: return
        val mediaPlayerWrapper = getMediaPlayer() ?: return
        // A saved 0 or null falls back to the begin offset; for example, a saved 120000 resumes at
        // 120000 ms.
        val resumePos = resumePositionMs?.takeIf { it > 0L } ?: seekHelper.beginOffsetMs

        getVideoContainer()?.let { mediaPlayerWrapper.setVideoView(it) }
        mediaPlayerWrapper.playMediaStream(recordStream, resetErrorCounter = false, mute = false, positionMs = resumePos)
        // Cleared so that a later session success starts from the begin offset and does not reuse
        // an old position.
        resumePositionMs = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readArguments()

        // The list only decides whether the title is set; the title is set only when the list is
        // not empty.
        viewModel.getRecordList().observe(viewLifecycleOwner) { value ->
            records = value
            if (records.isNotEmpty()) {
                getOverlayController()?.setTitle(getString(R.string.records_title))
            }
        }

        // Success keeps the session and starts playback. Failure shows a dialog with an empty
        // title and the view model's error message. exhaustive makes the when an expression, so
        // every Outcome case must be handled.
        viewModel.getSessionLiveData().observe(viewLifecycleOwner) { outcome ->
            (
                when (outcome) {
                    is Outcome.Success -> {
                        recordSession = outcome.value
                        updateRecordDisplay()
                    }
                    is Outcome.Failure -> {
                        ConfirmDialog.FACTORY.createMessage(
                            requireContext(),
                            "",
                            viewModel.getErrorMessage(requireContext())
                        ).show()
                    }
                }
            ).exhaustive
        }

        getOverlayController()?.setIconShown(false)
        getOverlayController()?.applySeekMode(PlayerOverlayController.SeekMode.VOD)
        // One SeekListener object serves as both the change listener and the touch listener.
        getOverlayController()?.setSeekListenersWithFlag(seekListener, seekListener, flag = false)
    }

    override fun showOverlays() {
        super.showOverlays()
        // The list fragment is created once and reused. Its arguments are replaced with the
        // current record each time the overlays are shown.
        val fragment = controlsFragment ?: RecordListFragment().also { controlsFragment = it }
        currentRecord?.let { record ->
            fragment.arguments = RecordListFragment.createArguments(record)
        }
        // The click listener is attached only when the parent can take the forwarded actions.
        if (parentFragment is RecordAdapter.RecordActionListener) {
            fragment.setOnRecordClickListener(this)
        }
        childFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.record_list_enter, -1)
            .replace(R.id.record_list_container, fragment)
            .commit()
    }

    override fun removeOverlay() {
        super.removeOverlay()
        // Removal is committed only while the list is added, so a second call does nothing beyond
        // the base call.
        controlsFragment?.let { fragment ->
            if (fragment.isAdded) {
                childFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
    }

    override fun updateProgress() {
        super.updateProgress()

        // Stays 0 when the fragment is not added, a seek is in progress, or there is no player.
        var duration: Long = 0
        if (isAdded && !seeking) {
            getMediaPlayer()?.let { player ->
                player.getPlaybackPosition().getPosition(TimeUnit.MILLISECONDS)
                duration = player.getContentDuration()
                seekHelper.setMediaPosition(player.getPlaybackPosition())
            }
            getOverlayController()?.getSeekBar()?.let { fipSeekBar ->
                seekHelper.updateProgress(duration, fipSeekBar)
            }
        }

        // Reschedules itself every 1000 ms until the base suspends updates; onPlayerReadyAbstract
        // clears a pending run before starting a new one.
        if (isAdded && !isUpdateSuspended) {
            mainHandler.postDelayed(progressRunnable, 1000)
        }

        // End of the recording reached: pause and let the parent screen react
        if (isAdded && !seeking && seekHelper.isBufferedEnough(duration)) {
            getMediaPlayer()?.pausePlayback()
            (parentFragment as? RecordFipFragment)?.setPlayerVisible()
        }
    }

    override fun onPause() {
        // Save position before releasing
        getMediaPlayer()?.let {
            // Saved before the session closes, so reopening in showErrorOrRetry can resume here.
            resumePositionMs = it.getPlaybackPosition().getPosition(TimeUnit.MILLISECONDS)
        }
        // recordSession keeps its value, so the next start goes through openNewSession.
        recordSession?.let { viewModel.closeSession(it) }
        super.onPause()
    }

    // Named apart on the JVM from the getters of the base's overlayController and binding.
    @JvmName("overlayControllerOrNull")
    private fun getOverlayController() = overlayController

    private fun getVideoContainer() = getPlayerContainer()

    @JvmName("bindingOrNull")
    private fun getBinding() = binding

    /**
     * Called by the base when the player is not playing on resume: the session closed in onPause
     * is opened again and playback restarts where it was.
     */
    override fun showErrorOrRetry() {
        startPlayback()
    }

    /**
     * The player is ready (again after each seek): the duration is shown and the progress updates
     * start.
     */
    override fun onPlayerReadyAbstract() {
        updateDuration()
        // A pending update is dropped first, so each ready state does not start another loop.
        mainHandler.removeCallbacks(progressRunnable)
        updateProgress()
    }

    /**
     * Deleting from the list under the player is left to the screen that hosts it.
     */
    override fun onDelete(record: Record) {
        (parentFragment as? RecordAdapter.RecordActionListener)?.onDelete(record)
    }

    /**
     * Replaces the record and opens a session for it right away, reusing a held session if there
     * is one.
     */
    fun setRecord(record: Record) {
        currentRecord = record
        startPlaybackIfReady()
    }

    override fun startPlayback() {
        startPlaybackIfReady()
    }

    override fun onWatch(record: Record) {
        (parentFragment as? RecordFipFragment)?.onWatch(record)
        removeOverlay()
    }

    override fun updateDuration() {
        // The duration shown comes from the tracker, not the player.
        val timeString = seekHelper.durationMs.formatClock()
        getOverlayController()?.getDurationView()?.text = timeString
    }

    /**
     * Without a player this is false. Otherwise the end is reached when the tracker reports enough
     * buffered or 95 percent watched, judged against the player's content duration.
     */
    fun isPlaybackEnded(): Boolean {
        return getMediaPlayer()?.let { player ->
            seekHelper.isBufferedEnough(player.getContentDuration()) || seekHelper.isPercentWatched(player.getContentDuration(), 0.95f)
        } ?: false
    }

    /**
     * 0 when there is no player.
     */
    fun getCurrentPositionMs(): Long {
        return getMediaPlayer()?.getPlaybackPosition()?.getPosition(TimeUnit.MILLISECONDS) ?: 0L
    }

    private inner class SeekListener : SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
        private var lastProgress = 0

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Shows the bar value as a clock for both user and program changes, so it follows the
            // drag.
            getOverlayController()?.getElapsedTimeView()?.text = progress.toLong().formatClock()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // The flag stops updateProgress from moving the bar under the finger. A timeout of 0
            // keeps the player controls visible during the drag.
            seeking = true
            lastProgress = seekBar.progress
            getBinding()?.playerView?.controllerShowTimeoutMs = 0
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            seeking = false
            getOverlayController()?.hideTopBarText()
            val player = getMediaPlayer()
            val newPosition = seekBar.progress
            player?.let {
                // The bar counts from the begin offset; for example, progress 30000 with an offset
                // of 5000 seeks to 35000 ms.
                it.seekTo((newPosition + seekHelper.beginOffsetMs).toLong())
            }
            // Turns auto-hiding of the controls back on, after 5000 ms.
            getBinding()?.playerView?.controllerShowTimeoutMs = 5000
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Returning true consumes the touch, so the seek bar can be dragged only while a
            // player exists.
            return getMediaPlayer() == null
        }
    }
}
