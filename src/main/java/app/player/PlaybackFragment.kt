/*
 * Plays either a catalogue item or a media stream passed directly in the arguments. For an item,
 * the shared view model first turns it into a media key and then into a DRM media stream.
 * onViewCreated reads the bundle written by buildArgs or buildStreamArgs, binds the title, poster
 * and description to the overlay controller, and then starts the matching path. A
 * continue-watching LiveData supplies the resume offset and the preferred audio and subtitle
 * languages, and a position saved in onPause overrides that offset at the next start. A progress
 * loop that runs once a second drives the seek bar and, near the end, hands the prefetched next
 * item to the playback listener; it leaves the bar alone while the user drags it.
 */
package app.player

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.annotation.OptIn
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.media3.common.util.UnstableApi
import app.account.extensions.getParcelableCompat
import app.account.extensions.getSerializableCompat
import app.ads.viewmodel.PlayerOverlayController.SeekMode
import app.activityhelper.ActivityHelper
import app.activityhelper.AnalyticsTracker
import app.activityhelper.NetworkErrorHelper
import app.content.options.Gen8ContentOptions
import app.detail.ContentDetailViewModel
import app.detail.getContentMultiDrmMediaStream
import app.detail.getGen8MediaContent
import app.detail.getNextMovie
import app.detail.reportError
import app.download.DownloadItem
import app.episode.ui.EpisodesAdapter
import app.episode.ui.EpisodesOrMoviesFragment
import app.extension.findPackOfferName
import app.extension.formatClock
import app.extension.getThumbnailUrl
import app.glide.R
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.ContinueWatching
import app.model2.ProgramType
import app.tracks.model.MultiLingualTrackFactory
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Season
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import player.seasons.SeasonToolbarHolder
import java.util.concurrent.TimeUnit

/**
 * Fragment playing a [PlayableItem] or a [MediaStream], sharing its view model with the parent fragment
 */
@OptIn(UnstableApi::class)
open class PlaybackFragment : app.ads.viewmodel.PlaybackFragment(), EpisodesAdapter.EpisodeActionListener,
    SeasonToolbarHolder.ToolbarDrawerListener {

    companion object {

        private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(PlaybackFragment::class.java)

        /**
         * build args bundle for this fragment
         */
        fun buildArgs(contentDetail: ContentDetails?, playableItem: PlayableItem?, gen8SeriesInfo : Gen8SerieInfo?): Bundle {
            // The three keys match those read in readArguments. A null value still adds its key,
            // so readArguments then assigns null to that field.
            return Bundle().apply {
                putParcelable("bkp_pi", playableItem)
                putParcelable("bkp_content_detail", contentDetail)
                putSerializable("bks_series_info", gen8SeriesInfo)
            }
        }

        fun buildStreamArgs(mediaStream: MediaStream): Bundle {
            return Bundle().apply {
                // A bundle from this builder sends onViewCreated and startPlayback into
                // playFromStream, because a non-null mediaStream takes precedence over any item.
                putSerializable("bks_mediastream", mediaStream)
            }
        }
    }

    private var contentDetails: ContentDetails? = null
    private var mediaStream: MediaStream? = null
    private var playableItem: PlayableItem? = null
    /**
     * Set only by a successful viewModel.play result; while it is null, loadMediaStream does
     * nothing.
     */
    private var mediaKey: String? = null
    private var nextEpisode: ContentDetails? = null
    /**
     * True while the user drags the seek bar; updateProgress then skips the bar update and the
     * near-end check so the drag position is not overwritten.
     */
    private var seeking = false
    /**
     * Guards the near-end hand-off so it happens at most once per started stream; each stream
     * start resets it.
     */
    private var nextShown = false
    /**
     * Current continue-watching source; bindContent detaches stateObserver from the old source
     * before replacing it, and onDestroyView detaches it again.
     */
    private var stateSource: LiveData<ContinueWatching?>? = null
    private var currentInfo: ContinueWatching? = null
    private var overlayFragment : EpisodesOrMoviesFragment? = null
    private var seriesInfo : Gen8SerieInfo? = null
    /**
     * Milliseconds saved by onPause; a positive value beats the continue-watching offset at the
     * next start and is then cleared.
     */
    private var resumePosition: Long? = null

    /**
     * View model, shared with the parent fragment
     */
    private val viewModel: ContentDetailViewModel by viewModels(
        ownerProducer = { requireParentFragment() },
        factoryProducer = { ContentDetailViewModel.FACTORY }
    )

    /**
     * Seek listener
     */
    private val seekListener = ProgressListener()

    /**
     * Continue watching plurimedia observer
     */
    private var stateObserver: Observer<ContinueWatching?> = object : Observer<ContinueWatching?> {
        override fun onChanged(state: ContinueWatching?) {
            // The observer detaches after the first non-null state, so later emissions never seek
            // again; null states leave it attached and only clear currentInfo.
            if (state != null) {
                stateSource?.removeObserver(this)
            }
            currentInfo = state
            // The seek applies only when the player is already playing; otherwise the offset is
            // picked up from currentInfo when the stream starts. Example: watchingOffset 120000
            // seeks to 120000, while 0 or a missing offset causes no seek.
            getMediaPlayer()?.let {
                if (it.isPlaying()) {
                    val offset = currentInfo?.watchingOffset ?: 0L
                    if (offset > 0L) {
                        it.seekTo(offset)
                    }
                    updateCaptionActions()
                }
            }
        }
    }

    /**
     * Read arguments
     */
    private fun readArguments() {
        // Each field is assigned only when its key is present, so a missing key leaves the field's
        // current value unchanged.
        arguments?.let { args ->
            if (args.containsKey("bkp_pi")) {
                playableItem = args.getParcelableCompat("bkp_pi", PlayableItem::class.java)
            }
            if (args.containsKey("bkp_content_detail")) {
                contentDetails = args.getParcelableCompat("bkp_content_detail", ContentDetails::class.java)
            }
            if (args.containsKey("bks_series_info")) {
                seriesInfo = args.getSerializableCompat("bks_series_info", Gen8SerieInfo::class.java)
            }
            if (args.containsKey("bks_mediastream")) {
                mediaStream = args.getSerializableCompat("bks_mediastream", MediaStream::class.java)
            }
        }
    }

    /**
     * Returns true if elapsed time is after danger line
     */
    private fun isNearEnd(duration: Long, progress: Long, currentStream: MediaStream?): Boolean {
        // True when a duration is known, 15000 or less of it remains, the hand-off has not
        // happened yet, and the player's stream equals getCurrentStream(). Example: duration
        // 600000 and progress 590000 leave 10000, so the result is true while nextShown is false.
        return duration > 0 && duration - progress <= 15000f && !nextShown && currentStream == getCurrentStream()
    }

    /**
     * Bind content
     */
    private fun bindContent() {
        // Without this, the old LiveData would keep feeding stateObserver after a content change.
        stateSource?.removeObserver(stateObserver)
        contentDetails?.let { details ->
            val offerName = playableItem?.findPackOfferName()
            // A pack offer on the item wins and gets the movies title; otherwise content with a
            // series id gets the episodes title, and a plain movie gets no title.
            if (!offerName.isNullOrEmpty()) {
                overlayController?.setTitle(getString(R.string.title_bar_text_movies))
            } else if (!details.isMovie) {
                overlayController?.setTitle(getString(R.string.title_bar_text_episodes))
            } else {
                overlayController?.setTitle(null)
            }
            overlayController?.setPoster(
                requireContext(),
                playableItem?.let { playableItem -> playableItem.getThumbnailUrl(requireContext()) }
            )
            // currentInfo set by this source gives loadMediaStream and playFromStream their start
            // offset, so onViewCreated binds before it plays.
            stateSource = viewModel.getContentPlurimedia(details.id, details.id)
            stateSource?.observe(viewLifecycleOwner, stateObserver)
            overlayController?.setDescription(details.description)
        }
    }

    /**
     * Observe playable item
     */
    private fun observePlayableItem() {
        // Each call observes a fresh play() LiveData for the view lifecycle. On success, the media
        // key is stored and loadMediaStream is chained.
        playableItem?.let { item ->
            viewModel.play(item).observe(viewLifecycleOwner) { result ->
                when (result) {
                    is Outcome.Success -> {
                        mediaKey = result.value
                        loadMediaStream()
                    }
                    is Outcome.Failure -> {
                        // A max-device web-service error is reported through the view model
                        // instead of shown. Other web-service errors show a network message, and
                        // any other failure also hides the spinner.
                        when (val cause = result.error) {
                            is ApiResult.WsError -> {
                                if (cause.wsError is AppError.MaxDeviceError) {
                                    viewModel.reportError()
                                } else {
                                    showError(NetworkErrorHelper.getErrorMessage(requireContext()))
                                }
                            }
                            else -> {
                                showError(NetworkErrorHelper.getErrorMessage(requireContext()))
                                hideSpinner()
                            }
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Load media stream
     */
    private fun loadMediaStream() {
        // The load runs only while the account state is not authenticated, and only with both a
        // playable item and a media key; otherwise nothing happens.
        if (!getAccountState().isAuthenticated) {
            playableItem?.let { playableItem ->
                mediaKey?.let { mediaKey ->
                    val gen8MediaContent = contentDetails?.let { viewModel.getGen8MediaContent(it, playableItem.store, playableItem.option?.playableOffer?.offerId, playableItem.option?.productId) }
                    viewModel.getContentMultiDrmMediaStream(gen8MediaContent, playableItem, mediaKey, contentDetails?.duration).observe(viewLifecycleOwner) { result ->
                        when (result) {
                            is Outcome.Success -> {
                                val stream = result.value
                                getMediaPlayer()?.let {
                                    // Start position: a positive saved pause position comes first,
                                    // then the continue-watching offset, then 0. Example:
                                    // resumePosition 0 and offset 45000 give 45000.
                                    val position = resumePosition?.takeIf { it > 0 } ?: (currentInfo?.watchingOffset ?: 0L)
                                    this.getPlayerContainer()?.let(it::setVideoView)
                                    it.playMediaStream(stream, false, false, true, position)
                                    playStream(stream)
                                    // Starting a stream resets the near-end guard and consumes the
                                    // saved position, so a later start does not reuse it.
                                    nextShown = false
                                    resumePosition = null
                                    // Reapplies the saved audio and subtitle languages to the new
                                    // stream.
                                    updateCaptionActions()
                                }
                                // Runs after every successful stream result, even when there is no
                                // media player.
                                loadNextEpisode()
                            }
                            is Outcome.Failure -> {
                                showError(NetworkErrorHelper.getErrorMessage(requireContext()))
                                hideSpinner()
                                // The failure is logged with the item's playable context and
                                // product id, tagged as coming from the player.
                                AnalyticsTracker.logRequestResult(
                                    result.error,
                                    getString(R.string.gen8_error_media_stream),
                                    Bundle().apply {
                                        putString("playableContext", playableItem.playableContext.toString())
                                        putString("productId", playableItem.option?.productId)
                                        putString("context", "PLAYER")
                                    }
                                )
                            }
                            else -> Unit
                        }
                    }
                }
            }
        }
    }

    /**
     * Play from stream
     */
    private fun playFromStream() {
        // Uses the same start sequence as loadMediaStream's success branch, but no next-item
        // lookup follows, and nothing happens without a media player.
        mediaStream?.let { stream ->
            getMediaPlayer()?.let {
                val position = resumePosition?.takeIf { it > 0 } ?: (currentInfo?.watchingOffset ?: 0L)
                this.getPlayerContainer()?.let(it::setVideoView)
                it.playMediaStream(stream, false, false, true, position)
                playStream(stream)
                nextShown = false
                resumePosition = null
                updateCaptionActions()
            }
        }
    }

    /**
     * Load next episode
     */
    private fun loadNextEpisode() {
        // nextEpisode is cleared first so that a value from earlier content cannot be handed off
        // while the lookup is pending.
        contentDetails?.let { contentDetails ->
            nextEpisode = null
            // Series content asks for the next episode, using an empty season id when none is set.
            // Content without a series id falls back to the next movie in the item's pack offer,
            // and without a pack offer nothing is looked up. The overlay's next icon follows each
            // result.
            contentDetails.seriesId?.let { episode ->
                viewModel.getNextEpisode(contentDetails.catalogId, episodeId = contentDetails.id, seriesId = episode, seasonId = contentDetails.seasonId ?: "").observe(viewLifecycleOwner) { result ->
                    when (result) {
                        is Outcome.Success -> {
                            nextEpisode = result.value
                            overlayController?.setIconShown(true)
                        }
                        is Outcome.Failure -> overlayController?.setIconShown(false)
                        else -> Unit
                    }
                }
            } ?: playableItem?.findPackOfferName().let { packageOffer ->
                if (!packageOffer.isNullOrEmpty()) {
                    viewModel.getNextMovie(contentDetails.catalogId, contentDetails.id, packageOffer).observe(viewLifecycleOwner) { result ->
                        when (result) {
                            is Outcome.Success -> {
                                nextEpisode = result.value
                                overlayController?.setIconShown(true)
                            }
                            is Outcome.Failure -> overlayController?.setIconShown(false)
                            else -> Unit
                        }
                    }
                }
            }
        }
    }

    /**
     * Update caption actions
     */
    private fun updateCaptionActions() {
        // Does nothing until currentInfo is known. Each saved language is selected on the track
        // provider and recorded as a user action.
        getMediaPlayer()?.let { player ->
            player.getTrackProvider().let { controller ->
                currentInfo?.let { info ->
                    info.language?.let { lang ->
                        controller.selectAudioTrack(MultiLingualTrackFactory.createMultiLingualTrack(requireContext(), lang))
                        AnalyticsTracker.trackUserAction(requireContext().getString(R.string.info_language_audio), lang)
                    }
                    info.subtitlesLanguage?.let { lang ->
                        controller.selectSubtitleTrack(MultiLingualTrackFactory.createMultiLingualTrack(requireContext(), lang))
                        AnalyticsTracker.trackUserAction(requireContext().getString(R.string.info_language_subtitle), lang)
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when there is no media player, the same value as a position at the start.
     */
    fun getPlaybackPositionMillis() : Long {
        getMediaPlayer()?.let { mediaPlayer ->
            mediaPlayer.getPlaybackPosition().let { position ->
                return position.getPosition(TimeUnit.MILLISECONDS)
            }
        }
        return 0L
    }

    /**
     * Update progress
     */
    public override fun updateProgress() {
        super.updateProgress()
        // The player is read only when no drag is in progress.
        if (!seeking) {
            val mediaPlayer = getMediaPlayer()
            val currentProgress = mediaPlayer?.getCurrentPosition() ?: 0L
            val duration = mediaPlayer?.getContentDuration() ?: 0L
            val currentStream = mediaPlayer?.mediaStream
            // Bar max and progress take the player values converted to Int, so values beyond the
            // Int range wrap.
            overlayController?.getSeekBar()?.let { bar ->
                bar.max = duration.toInt()
                bar.progress = currentProgress.toInt()
            }
            // The hand-off also waits while an ad plays. nextShown becomes true even when no next
            // item is known, so the check is not repeated for this stream.
            if(isNearEnd(duration, currentProgress, currentStream) && !isAdPlaying()) {
                nextEpisode?.let { playbackListener?.prepareNextEpisode(it) }
                nextShown = true
            }
        }
        // The method reschedules itself every 1000 while the fragment is added and updates are not
        // suspended; onPlayerReadyAbstract removes pending callbacks before calling it, so that
        // only one loop runs.
        if (isAdded && !isUpdateSuspended) {
            handler.postDelayed(progressRunnable, 1000)
        }
    }

    /**
     * Update content
     */
    fun updateContent(details: ContentDetails?, playableItem: PlayableItem) {
        // The overlay is always removed. A reload happens only when both the details and the item
        // differ from the current ones, or when reloadRequired is set; changing only one of them
        // keeps the current playback.
        removeOverlay()
        if ((details != contentDetails && playableItem != this.playableItem) || reloadRequired) {
            this.contentDetails = details
            this.playableItem = playableItem
            // Cleared so that the old offset and languages do not carry over into the new content.
            this.currentInfo = null
            bindContent()
            // Playback restarts through the play() success, which chains into loadMediaStream.
            observePlayableItem()
            overlayController?.setDescription(contentDetails?.description)
            overlayController?.setPoster(requireContext(), playableItem.getThumbnailUrl(requireContext()))
        }
    }

    /**
     * View ready to play
     */
    override fun startPlayback() {
        // Without a stream from the arguments, loadMediaStream can only play if an earlier play()
        // result has already stored the media key.
        if(mediaStream != null) {
            playFromStream()
        } else {
            loadMediaStream()
        }
    }

    /**
     * Show overlay
     */
    public override fun showOverlays() {
        // Only a pack offer or series content gets an overlay. For a plain movie this method does
        // nothing, not even calling super.
        contentDetails?.let { details ->
            val offerName = playableItem?.findPackOfferName()
            if (!offerName.isNullOrEmpty()) {
                super.showOverlays()
                // Any existing overlay is removed before a new one replaces it in the container.
                if (overlayFragment != null) {
                    removeOverlay()
                }
                overlayFragment = EpisodesOrMoviesFragment()
                overlayFragment?.let { fragment ->
                    val args = EpisodesOrMoviesFragment.newPackArgs(true, offerName)
                    fragment.arguments = args
                    childFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.gen8_slide_in_right, -1)
                        .replace(R.id.episodes_overlay_container, fragment)
                        .commit()
                }
            } else if (!details.isMovie) {
                super.showOverlays()
                if (overlayFragment != null) {
                    removeOverlay()
                }
                overlayFragment = EpisodesOrMoviesFragment()
                overlayFragment?.let { fragment ->
                    val args = EpisodesOrMoviesFragment.newArgs(true, seriesInfo)
                    fragment.arguments = args
                    childFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.gen8_slide_in_right, -1)
                        .replace(R.id.episodes_overlay_container, fragment)
                        .commit()
                }
            }
        }
    }

    override fun updateDuration() {
        // The text shows the underlying player's own duration, formatted as a clock.
        getMediaPlayer()?.getPlayer()?.let { player ->
            val duration = player.duration
            overlayController?.getDurationView()?.text = duration.formatClock()
        }
    }

    public override fun showNextEpisode() {
        // Does nothing until loadNextEpisode has found a next item.
        nextEpisode?.let { playbackListener?.playNext(it) }
    }

    public override fun removeOverlay() {
        super.removeOverlay()
        // The child fragment is removed only if it is still added, but the reference is cleared in
        // every case.
        overlayFragment?.let {
            if( it.isAdded) {
                childFragmentManager.beginTransaction().remove(it).commit()
            }
        }
        overlayFragment = null
    }

    /**
     * Serves as both the seek-bar and the touch listener. A drag sets seeking and keeps the
     * controller visible with a 0 timeout until release. On release it seeks to the bar value and
     * restores a 5000 timeout.
     */
    private inner class ProgressListener : SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

        private var lastProgress = 0

        /**
         * Called when progress is changed
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // The elapsed text follows every change, including those made by updateProgress.
            overlayController?.getElapsedTimeView()?.text = progress.toLong().formatClock()
        }

        /**
         * Called when tracking started
         */
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            seeking = true
            lastProgress = seekBar.progress
            binding?.playerView?.controllerShowTimeoutMs = 0
        }

        /**
         * Called when tracking stopped
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            seeking = false
            overlayController?.hideTopBarText()
            getMediaPlayer()?.seekTo(seekBar.progress.toLong())
            binding?.playerView?.controllerShowTimeoutMs = 5000
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            // Returning true consumes the touch, so the bar ignores touches while there is no
            // media player.
            return getMediaPlayer() == null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detached here so the source stops calling stateObserver after the view is gone.
        stateSource?.removeObserver(stateObserver)
        if( ! ActivityHelper.isInPipMode(requireActivity()) ) {
            // Do not update continue watching while in PiP mode
            viewModel.updateContinueWatching()
        }
    }

    override fun onPause() {
        getMediaPlayer()?.let {
            // Saved in milliseconds so the next start resumes here rather than at the
            // continue-watching offset.
            resumePosition = it.getPlaybackPosition().getPosition(TimeUnit.MILLISECONDS)
        }
        super.onPause()
    }

    /**
     * View created
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must be read before bindContent, which needs contentDetails.
        readArguments()
        overlayController?.applySeekMode(SeekMode.VOD)
        overlayController?.setSeekListenersWithFlag(seekListener, seekListener, false)
        bindContent()
        if( mediaStream != null) {
            playFromStream()
        } else {
            // On the item path the direct loadMediaStream call has no media key yet and does
            // nothing; the stream actually loads when play() succeeds.
            if (!getAccountState().isAuthenticated) {
                observePlayableItem()
            }
            loadMediaStream()
        }
    }

    override fun onSeasonChanged(season: Season) {
        // Updates seriesInfo in place, so the next series overlay built in showOverlays opens on
        // this season.
        seriesInfo?.seasonId = season.id
        seriesInfo?.setSeasonInfo(season.title, season.sequence)
    }

    override fun onEpisodeAction(episode: ContentDetails, playableOffer: Gen8ContentOptions?) {
        // The four episode callbacks are passed on to episodeActionListener and dropped while it
        // is null.
        episodeActionListener?.onEpisodeAction(episode, playableOffer)
    }

    override fun onEpisodeInfo(episode: ContentDetails, serieInfo: Gen8SerieInfo?) {
        episodeActionListener?.onEpisodeInfo(episode, serieInfo)
    }

    override fun onMediaDownload(mediaDownload: DownloadItem) {
        episodeActionListener?.onMediaDownload(mediaDownload)
    }

    override fun onEpisodePlay(playableItems: List<PlayableItem>, episode: ContentDetails, serieInfo: Gen8SerieInfo?) {
        episodeActionListener?.onEpisodePlay(playableItems, episode, serieInfo)
    }

    /**
     * Retry after an error or a stop: the content is played again.
     */
    override fun showErrorOrRetry() {
        startPlayback()
    }

    /**
     * The player is ready: the duration is shown and the progress updates start.
     */
    override fun onPlayerReadyAbstract() {
        updateDuration()
        // Pending progress callbacks are removed before updateProgress schedules a new one, so two
        // loops never run at once.
        handler.removeCallbacks(progressRunnable)
        updateProgress()
    }
}

/** A content that is not an episode of a series. */
private val ContentDetails.isMovie: Boolean
    get() = seriesId == null

/** The context of the content, as its next episode is looked up (replay or catalogue). */
private val ContentDetails.catalogId: ProgramType
    get() = channelMode ?: ProgramType.TVOD
