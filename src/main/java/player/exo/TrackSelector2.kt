/*
 * Keeps the audio, subtitle and video-quality choices of an attached ExoPlayer in step with the
 * tracks the player reports. It serves as a MultiLingualTrackProvider for callers and as an
 * AnalyticsListener on the player. attachPlayer stores the player and clears all cached state;
 * every player-dependent method does nothing while no player is attached. Each onTracksChanged
 * rebuilds the cached audio, subtitle, quality and bitrate lists, then either applies the
 * controller's stored track set or hands the current selection to the controller. Choices become
 * TrackSelectionOverrides written back into the player's trackSelectionParameters, while view and
 * track sizes feed a resolution limit to the optional ResolutionTracker.
 */
package player.exo

import android.content.Context
import android.view.View
import androidx.annotation.UiThread
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import app.bitrate.ResolutionTracker
import app.media.format.isFractionalFrameRate
import app.tracks.model.MultiLingualTrack
import app.tracks.model.MultiLingualTrackController
import app.tracks.model.MultiLingualTrackFactory
import app.tracks.model.MultiLingualTrackProvider
import app.tracks.model.MultiLingualTrackSet
import com.dalrera.android.tv.v2.model.media.VideoPixelQuality
import com.dalrera.android.tv.v2.model.media.VideoPixelQuality.Quality
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Component which handles the player track selection (audio, subtitle and video quality)
 */
open class TrackSelector2(
    private val context: Context,
    private val mediaTrackerDispatcher: MediaTracker,
    private val bitrateLimiter: ResolutionTracker?,
    private val isAdaptTrackToViewEnabled: Boolean,
    private val shouldFilterSubtitleTracks: Boolean,
    private val isTrickModeActivated: Boolean,
    private val tracksDataService: MultiLingualTrackController?,
) : MultiLingualTrackProvider, AnalyticsListener {

    /**
     * ExoPlayer instance used for setting up tracks and video qualities...
     */
    private var player: ExoPlayer? = null
    /**
     * Set on each track change to whether any handled video format passed isFractionalFrameRate;
     * cleared by attachPlayer.
     */
    private var trickModeVideoSelected = false

    /**
     * Currently selected audio track
     */
    private var currentAudioTrack: MultiLingualTrack? = null

    /**
     * Currently selected subtitle track
     */
    private var currentSubtitleTrack: MultiLingualTrack? = null

    /**
     * Is a video size was reported to this instance
     */
    private var videoSizeReported = false

    /**
     * Flag for tracking the first track change
     */
    private var initialTracksPending = true

    /**
     * List of available video qualities
     */
    private val availableVideoQualities: MutableList<VideoPixelQuality> = mutableListOf()

    /**
     * Current selected video quality
     */
    private var currentVideoQuality: VideoPixelQuality =
        VideoPixelQuality.QualityAuto

    /**
     * List of available video bitrates
     */
    private val videoBitrates: MutableList<Int> = mutableListOf()

    /**
     * List of additional audio languages
     */
    private val availableAudioTracks: MutableList<MultiLingualTrack> = mutableListOf()

    /**
     * List of additional subtitle languages
     */
    private val availableSubtitleTracks: MutableList<MultiLingualTrack> = mutableListOf()

    /**
     * Max video size limit
     */
    private var maxVideoSize = defaultSize

    /**
     * Actual current video size
     */
    private var currentVideoSize = zeroSize

    /**
     * french audio track to use if available
     */
    private val frenchAudioTrack =
        MultiLingualTrack(
            "FRE",
            MultiLingualTrackFactory.getLanguageLabel(context, "FRE"))

    /**
     * FRA audio track to use if available
     */
    private val frenchAltAudioTrack =
        MultiLingualTrack(
            "FRA",
            MultiLingualTrackFactory.getLanguageLabel(context, "FRA"))


    /**
     * Apply the video size or limit to the bitrate limiter
     */
    private fun applyVideoSize(currentSize: Pair<Int, Int>, maxSize: Pair<Int, Int>) {
        // Both sizes are cached so a later call from a view resize or a track change can reuse the
        // half it does not supply.
        currentVideoSize = currentSize
        maxVideoSize = maxSize
        // No limit is set when the current size is non-positive, its width is above 1080, or no
        // real maximum is known (still defaultSize). If either current dimension is below the
        // maximum, the maximum is used, otherwise the current size. E.g. current (640, 360) with
        // max (1280, 720) gives (1280, 720); current (960, 540) with max (640, 360) gives (960,
        // 540); current (1920, 1080) gives no limit.
        val size =  if (currentVideoSize.first <= 0 || currentVideoSize.second <= 0
            || (currentVideoSize.first > 1080) || (maxVideoSize == defaultSize)) {
            Pair(Int.MAX_VALUE, Int.MAX_VALUE)
        } else if ((currentVideoSize.first < maxVideoSize.first)
                || (currentVideoSize.second < maxVideoSize.second)) {
            maxVideoSize
        } else {
            currentVideoSize
        }
        bitrateLimiter?.setResolutionLimit(size)
    }

    /**
     * Compares languages case-insensitively against each candidate's technicalName. A candidate
     * with index -1 matches any track of that language; otherwise the index and group id must also
     * match. The first hit comes back as a copy carrying the real track index and group id, so it
     * points at a concrete player track. A null language or no hit yields null.
     */
    private fun findMatchingTrack(
        trackLanguage: String?,
        trackIndex: Int,
        groupIndex: String,
        vararg matchingTrackList: MultiLingualTrack,
    ): MultiLingualTrack? {
        return trackLanguage
            ?.uppercase()
            ?.let { language ->
                matchingTrackList.find { matchingTrack ->
                    (matchingTrack.technicalName.uppercase() == language) && (matchingTrack.index == -1 || matchingTrack.index == trackIndex && matchingTrack.groupIndex == groupIndex)
                }?.copy(index = trackIndex, groupIndex = groupIndex)
            }
    }

    /**
     * Override the video tracks with the lowest bitrate supported track passing the frame rate filter
     */
    private fun applyVideoBitrateOverrides() {
        // Video overrides are cleared first so only the ones built here remain.
        player?.apply {
            val builder = trackSelectionParameters
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
            // selectedFormat spans all video groups, so a later group only gains indices whose
            // bitrate is below the lowest already picked in an earlier group.
            var selectedFormat: Format? = null
            for (group in currentTracks.groups) {
                val selectedTrackMinimumFps = mutableListOf<Int>()
                if (group.type == C.TRACK_TYPE_VIDEO) {
                    val renderCount = group.length
                    for (i in 0 until renderCount) {
                        if (group.getTrackSupport(i) == C.FORMAT_HANDLED) {
                            val trackFormat = group.mediaTrackGroup.getFormat(i)
                            // A track is taken when it passes isFractionalFrameRate and has a
                            // lower bitrate than the previous pick; each such index is appended
                            // and reported. E.g. bitrates 3000, 1200, 2000, 800 in that order put
                            // indices 0, 1 and 3 into the override.
                            if (trackFormat.isFractionalFrameRate() && (selectedFormat == null || selectedFormat.bitrate > trackFormat.bitrate)) {
                                mediaTrackerDispatcher.onVideoBitrateSelected(trackFormat.bitrate)
                                selectedTrackMinimumFps.add(i)
                                selectedFormat = trackFormat
                            }
                        }
                    }
                    // Added for every video group, even when no index qualified.
                    builder.addOverride(TrackSelectionOverride(group.mediaTrackGroup, selectedTrackMinimumFps))
                }
            }
            // Assigning the rebuilt parameters is what makes the player reselect tracks.
            trackSelectionParameters = builder.build()
        }
    }

    /**
     * Apply the preferred audio languages
     */
    private fun applyPreferredAudio() {
        // Applies the FRE/FRA preference; reached from onVideoSizeChanged once per attached
        // player.
        player?.also { newPlayer ->
            val trackSelectionParametersBuilder = newPlayer.trackSelectionParameters.buildUpon()

            // select the tracks available in one of the french languages
            applyAudioOverrides(
                newPlayer,
                trackSelectionParametersBuilder,
                frenchAudioTrack,
                frenchAltAudioTrack
            )

            // apply the preferred track language on the player
            newPlayer.trackSelectionParameters = trackSelectionParametersBuilder.build()
        }
    }

    /**
     * Find a fit in the available audio track for the current UI preference
     */
    private fun applyAudioOverrides(
        player: ExoPlayer,
        trackSelectionParameters: TrackSelectionParameters.Builder,
        vararg audioTrack: MultiLingualTrack,
    ) {
        // select each track matching one of the given languages
        trackSelectionParameters.clearOverridesOfType(C.TRACK_TYPE_AUDIO)
        // Each matching track in turn becomes currentAudioTrack and gets a single-track override.
        // The builder keeps one override per track group, so a later match in the same group
        // replaces the earlier one, and the last match overall is reported as selected. Audio
        // overrides were cleared above, so with no match the player's own audio choice applies.
        player.currentTracks.groups.forEach { group ->
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.mediaTrackGroup.length) {
                    findMatchingTrack(
                        group.getTrackFormat(i).language,
                        i,
                        group.mediaTrackGroup.id,
                        *audioTrack
                    )?.also { track ->
                        currentAudioTrack = track
                        trackSelectionParameters.addOverride(
                            TrackSelectionOverride(
                                group.mediaTrackGroup,
                                listOf(i)
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Apply the subtitle override
     */
    private fun applySubtitleOverride(
        player: ExoPlayer,
        builder: TrackSelectionParameters.Builder,
        subtitleTrack: MultiLingualTrack?,
    ) {
        // Text overrides are always cleared, so a null subtitleTrack leaves text selection to the
        // player's parameters.
        builder.clearOverridesOfType(C.TRACK_TYPE_TEXT)
        if (subtitleTrack != null) {
            // subtitle keeps the first match across all text groups and is never reset, so at most
            // one track gets an override.
            var subtitle: MultiLingualTrack? = null
            player.currentTracks.groups.forEach { group ->
                if (group.type == C.TRACK_TYPE_TEXT) {
                    for (i in 0 until group.mediaTrackGroup.length) {
                        val match = findMatchingTrack(
                            group.getTrackFormat(i).language,
                            i,
                            group.mediaTrackGroup.id,
                            subtitleTrack
                        )
                        if (match != null && subtitle == null) {
                            subtitle = match
                        }
                    }
                    // The override is added only while visiting the group the match came from,
                    // because its index is relative to that group.
                    if(subtitle != null && subtitle!!.groupIndex == group.mediaTrackGroup.id) {
                        currentSubtitleTrack = subtitle
                        builder.addOverride(
                            TrackSelectionOverride(
                                group.mediaTrackGroup,
                                listOf(subtitle!!.index)
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Get additional audio track available
     */
    override fun getAudioTracks(): List<MultiLingualTrack> =
        ArrayList(availableAudioTracks)

    /**
     * Get the currently selected subtitle track
     */
    override fun getSelectedSubtitleTrack(): MultiLingualTrack? =
        currentSubtitleTrack

    /**
     * Select a subtitle track
     */
    override fun selectSubtitleTrack(track: MultiLingualTrack?) {
        tracksDataService?.setAudioTrack(track)
        // Without a player the choice is neither stored nor applied.
        player?.also { newPlayer ->
            currentSubtitleTrack = track
            val builder = newPlayer.trackSelectionParameters.buildUpon()
            // currentSubtitleTrack holds the requested track here and is replaced by the resolved
            // copy when a text track matches; a null track just clears text overrides.
            applySubtitleOverride(newPlayer, builder, track)
            newPlayer.trackSelectionParameters = builder.build()
        }
    }

    /**
     * Select an audio track
     */
    override fun selectAudioTrack(track: MultiLingualTrack?) {
        // A null audio choice is ignored entirely, whereas a null subtitle choice clears subtitle
        // overrides.
        if (track == null) {
            return
        }
        tracksDataService?.setSubtitleTrack(track)
        player?.also { newPlayer ->
            val builder = newPlayer.trackSelectionParameters.buildUpon()
            // A track with index -1 matches by language alone; one with a concrete index only
            // matches that exact index and group.
            applyAudioOverrides(newPlayer, builder, track)
            newPlayer.trackSelectionParameters = builder.build()
        }
    }

    /**
     * Get additional subtitle track available
     */
    override fun getSubtitleTracks(): List<MultiLingualTrack> =
        ArrayList(availableSubtitleTracks)

    /**
     * Get the currently selected audio track
     */
    override fun getSelectedAudioTrack(): MultiLingualTrack? =
        currentAudioTrack

    /**
     * Drops overrides of every track type but leaves the cached lists and current tracks as they
     * are.
     */
    override fun reset() {
        this.player?.also { newPlayer ->
            newPlayer.trackSelectionParameters = newPlayer.trackSelectionParameters.buildUpon()
                .clearOverrides()
                .build()
        }
    }

    /**
     * Update the bitrate limiter with the view size
     */
    @UiThread
    fun updatePlayerViewSize(playerView: View) {
        // When adaptation is off, the view size never reaches the limiter.
        if(isAdaptTrackToViewEnabled) {
            var width = playerView.width
            var height = playerView.height
            // An unmeasured view, with both dimensions non-positive, falls back to its parent's
            // size. In that case the parent must be a non-null View, or the cast throws.
            if (width <= 0 && height <= 0) {
                (playerView.parent as View).apply {
                    width = this.width
                    height = this.height
                }
            }
            // The last maximum taken from track parsing is kept, so only the current size changes.
            this.applyVideoSize(Pair(width, height), maxVideoSize)
        }
    }

    /**
     * Get the lowest video bitrate available
     */
    open fun getMaxVideoBitrate() = videoBitrates.findMaxBitrate()

    /**
     * Get the track provider contract of this instance
     */
    open fun asTrackSelectorApi(): MultiLingualTrackProvider {
        // Returns the same instance, so calls through the provider act on this selector's state.
        return this
    }

    /**
     * Retrieve the quality of the video format currently played
     */
    open val playingVideoQuality: Quality?
        get() {
            // Null when no player is attached or the player has no current video format.
            player?.also {
                return it.videoFormat?.let { videoFormat ->
                    VideoPixelQuality.Quality(
                        videoFormat.id,
                        videoFormat.width,
                        videoFormat.height,
                        videoFormat.bitrate
                    )
                }
            }
            return null
        }

    /**
     * [Quality] of ABR available
     */
    open val videoQualities: List<VideoPixelQuality>
        get() = availableVideoQualities

    /**
     * Runs on every track change. Without an attached player the event is ignored and the cached
     * lists keep their old content.
     */
    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
        super.onTracksChanged(eventTime, tracks)
        player?.also { newPlayer ->
            var isTrickModeTrackAvailable = false
            // Each video group overwrites this, so only the last video group's qualities, bitrates
            // and minimum size are used.
            var qualityBitrateList: Triple<List<VideoPixelQuality>, List<Int>, Pair<Int, Int>>? = null
            val audioLanguages = mutableListOf<MultiLingualTrack>()
            val subtitleLanguages = mutableListOf<MultiLingualTrack>()
            tracks.groups.forEach { group: Tracks.Group ->
                when (group.type) {
                    C.TRACK_TYPE_AUDIO -> {
                        // The selected track of each audio group replaces currentAudioTrack, so
                        // the last group with a selected language wins.
                        buildAudioTrack(context, group, audioLanguages)?.also { currentAudioTrack = it }
                    }

                    C.TRACK_TYPE_TEXT -> {
                        // Same as audio, with the optional se/French filtering applied to the
                        // listed tracks.
                        buildSubtitleTrack(context, group, subtitleLanguages, shouldFilterSubtitleTracks)?.also { currentSubtitleTrack = it }
                    }

                    C.TRACK_TYPE_VIDEO -> {
                        qualityBitrateList = collectVideoQualities(group)
                        // Becomes true once any video group has a handled format passing
                        // isFractionalFrameRate.
                        isTrickModeTrackAvailable =
                            isTrickModeTrackAvailable || hasSupportedFormat(group)
                    }
                }
            }
                // Trick-mode overrides apply only when the feature is on, such a track exists, and
                // the playing frame rate is unset (-1), above 1, or unknown because no video
                // format exists yet. A playing rate of 1 or 0.5 fps skips them.
                if (isTrickModeActivated && isTrickModeTrackAvailable && (newPlayer.videoFormat?.frameRate?.let { it == -1f || it > 1 } != false)) {
                    applyVideoBitrateOverrides()
                }
                // Cleared even when no video group was reported, which leaves no qualities and no
                // bitrates.
                availableVideoQualities.clear()
                videoBitrates.clear()
                qualityBitrateList?.also {
                    val qualities = it.first
                    val bitrates = it.second
                    val minimumSize = it.third
                    availableVideoQualities.addAll(VideoPixelQuality.sortQualities(qualities))
                    // QualityAuto always follows the sorted qualities, giving callers a way back
                    // to adaptive selection.
                    availableVideoQualities.add(VideoPixelQuality.QualityAuto)
                    videoBitrates.addAll(bitrates)
                    if(isAdaptTrackToViewEnabled) {
                        // The smallest collected resolution becomes the maximum for
                        // applyVideoSize, paired with the last known current size.
                        applyVideoSize(currentVideoSize, minimumSize)
                    }
                }
                trickModeVideoSelected = isTrickModeTrackAvailable
                this@TrackSelector2.availableAudioTracks.also {
                    it.clear()
                    it.addAll(audioLanguages)
                    availableSubtitleTracks.also {
                        it.clear()
                        it.addAll(subtitleLanguages)
                    }
                    // onFirstTracksChanged fires once per attached player; attachPlayer re-arms
                    // the flag.
                    if (initialTracksPending) {
                        initialTracksPending = false
                        mediaTrackerDispatcher.onFirstTracksChanged()
                    }
                }
            // A track set stored in the controller takes priority over the player's picks; without
            // one, the player's current choice is handed to the controller.
            tracksDataService?.also { controller ->
                controller.getTrackSet()
                    ?.apply {
                        applyTrackSet(this)
                    } ?: run {
                    controller.setTracks(currentAudioTrack, currentSubtitleTrack)
                }
            }
        }
    }

    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
        super.onVideoSizeChanged(eventTime, videoSize)
        // Every size change reaches the limiter, not only the first one.
        bitrateLimiter?.onVideoSizeChanged(videoSize.width, videoSize.height)
        // Preferred audio is applied on the first reported video size after attach; later size
        // changes leave audio alone.
        if (!videoSizeReported) {
            videoSizeReported = true
            applyPreferredAudio()
        }
    }

    /**
     * Retrieve the [VideoPixelQuality] current selected
     */
    open fun getSelectedVideoQuality() = currentVideoQuality

    open fun applyTrackSet(multiLingualTrackSet: MultiLingualTrackSet) {
        multiLingualTrackSet.audioTrack?.also { tracksDataService?.setSubtitleTrack(it) }
        tracksDataService?.setAudioTrack(multiLingualTrackSet.subtitleTrack)
        player?.also { newPlayer ->
            val builder = newPlayer.trackSelectionParameters.buildUpon()
            // A null stored subtitle satisfies neither clause, so existing subtitle overrides stay
            // untouched.
            if(
                ((multiLingualTrackSet.subtitleTrack != null) && (!multiLingualTrackSet.subtitleTrack.matches(
                    currentSubtitleTrack
                )))
                || ((multiLingualTrackSet.subtitleTrack?.matches(currentSubtitleTrack) == true) && (currentSubtitleTrack?.index == -1))
            ) {
                // apply the subtitle when it differs from the current one or is not resolved yet
                applySubtitleOverride(newPlayer, builder, multiLingualTrackSet.subtitleTrack)
            }
            // Audio follows the same rule as subtitles: apply when the stored track differs from
            // the current one, or matches it while the current track still has index -1. A null
            // stored audio track is never applied.
            if(
                ((multiLingualTrackSet.audioTrack != null) && (!multiLingualTrackSet.audioTrack.matches(
                    currentAudioTrack
                )))
                || ((multiLingualTrackSet.audioTrack?.matches(currentAudioTrack) == true) && (currentAudioTrack?.index == -1))
            ) {
                multiLingualTrackSet.audioTrack.apply {
                    applyAudioOverrides(newPlayer, builder, this)
                }
            }
            // Both overrides share one builder and take effect in a single assignment.
            newPlayer.trackSelectionParameters = builder.build()
        }
    }

    /**
     * Attach the player instance and reset the track state
     */
    fun attachPlayer(newPlayer: ExoPlayer?) {
        // Clearing everything here means events from the new player start from empty state.
        // Passing null makes every player-dependent method do nothing.
        player = newPlayer
        currentVideoQuality = VideoPixelQuality.QualityAuto
        availableVideoQualities.clear()
        availableAudioTracks.clear()
        availableSubtitleTracks.clear()
        trickModeVideoSelected = false
        currentAudioTrack = null
        currentSubtitleTrack = null
        initialTracksPending = true
        videoSizeReported = false
        // With defaultSize restored, applyVideoSize sets no limit until tracks report a size.
        maxVideoSize = defaultSize
        currentVideoSize = zeroSize
    }

    /**
     * Update the current selected [VideoPixelQuality] with override of track selection
     */
    open fun setVideoQuality(videoPixelQuality: VideoPixelQuality) {
        // Without a player the requested quality is not stored either.
        player?.also { newPlayer ->
            currentVideoQuality = videoPixelQuality
            val builder = newPlayer.trackSelectionParameters
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
            // QualityAuto only clears video overrides, handing the choice back to adaptive
            // selection.
            if (videoPixelQuality != VideoPixelQuality.QualityAuto) {
                newPlayer.currentTracks.groups.forEach { group: Tracks.Group ->
                    if (group.type == C.TRACK_TYPE_VIDEO) {
                        val mediaTrackGroup = group.mediaTrackGroup
                        val selectedTrackList = mutableListOf<Int>()
                        val renderCount = group.length
                        for (i in 0 until renderCount) {
                            val trackFormat = mediaTrackGroup.getFormat(i)
                            // A track is kept when its id, width, height and bitrate form a
                            // Quality equal to the requested one and its frame rate is above 1 or
                            // unset (-1). This is the same filter collectVideoQualities uses, so
                            // only listed qualities can match.
                            if (Quality(
                                    trackFormat.id,
                                    trackFormat.width,
                                    trackFormat.height,
                                    trackFormat.bitrate
                                ) == videoPixelQuality && (trackFormat.frameRate.let { it > 1 || it == -1f })
                            ) {
                                mediaTrackerDispatcher.onVideoBitrateSelected(trackFormat.bitrate)
                                selectedTrackList.add(i)
                            }
                        }
                        // Every video group gets an override with the collected indices, which may
                        // be empty when nothing matched.
                        builder.addOverride(
                            TrackSelectionOverride(
                                mediaTrackGroup,
                                selectedTrackList
                            )
                        )
                    }
                }
            }
            newPlayer.trackSelectionParameters = builder.build()
        }
    }

    companion object {

        private val logger: Logger = LoggerFactory.getLogger(TrackSelector2::class.java)
        /**
         * Int.MAX_VALUE by 1 gives an area of exactly Int.MAX_VALUE without overflow, so any real
         * resolution's area is smaller. applyVideoSize also reads it as no maximum known.
         */
        private val defaultSize = Pair(Int.MAX_VALUE, 1)
        /**
         * Marks an unknown current size; applyVideoSize sets no limit for it.
         */
        private val zeroSize = Pair(0, 0)

        /**
         * Keeps at most one "se" track and one "fr" track with the enhanced dialog flag, treats
         * the two as mutually exclusive with the flagged French one winning, and dedupes every
         * other language by technicalName. E.g. adding se, then flagged fr, then se leaves only
         * flagged fr; a plain fr added afterwards is dropped because that name is already present.
         */
        private fun MutableList<MultiLingualTrack>.addTrackFiltered(track: MultiLingualTrack) {
            val isSeLanguage = (track.technicalName == "se")
            if (isSeLanguage) {
                if (none { (it.technicalName == "se") || ((it.technicalName == "fr") && it.hasEnhancedDialogIntelligibilityRoleFlag) }) {
                    add(track)
                }
            } else if ((track.technicalName == "fr") && track.hasEnhancedDialogIntelligibilityRoleFlag) {
                // The flagged French track displaces any "se" track already listed.
                removeIf { it.technicalName == "se" }
                if (none { (it.technicalName == "fr") && it.hasEnhancedDialogIntelligibilityRoleFlag }) {
                    add(track)
                }
            } else {
                if (none { (it.technicalName == track.technicalName) }) {
                    add(track)
                }
            }
        }

        /**
         * Folds to the smallest entry, using -1 as nothing-yet: [3000, 800, 1500] gives 800 and an
         * empty list gives -1.
         */
        private fun List<Int>.findMaxBitrate() =
            fold(-1) { acc, i -> if ((acc < 0) || (acc > i)) i else acc }

        /**
         * Appends every handled track that has a language to the shared list, without dedup, and
         * returns the one the player selected, or null. Tracks without a language never appear in
         * the list or as the selection.
         */
        private fun buildAudioTrack(context: Context, group: Tracks.Group, availableAudioTracks: MutableList<MultiLingualTrack>): MultiLingualTrack? {
            var audioLanguage: MultiLingualTrack? = null
            val renderCount = group.mediaTrackGroup.length
            for (i in 0 until renderCount) {
                if (group.getTrackSupport(i) == C.FORMAT_HANDLED) {
                    val trackFormat = group.mediaTrackGroup.getFormat(i)
                    trackFormat.language?.apply {
                        MultiLingualTrack(
                            this,
                            MultiLingualTrackFactory.getLanguageLabel(
                                context,
                                this
                            ),
                            i,
                            group.mediaTrackGroup.id
                        ).apply {
                            availableAudioTracks.add(this)
                            if (group.isTrackSelected(i)) {
                                audioLanguage = this
                            }
                        }
                    }
                }
            }
            return audioLanguage
        }

        /**
         * Works like buildAudioTrack, but labels and tracks carry the enhanced-intelligibility
         * flag and filtering through addTrackFiltered is optional. The selected track is returned
         * even when filtering left it out of the list.
         */
        private fun buildSubtitleTrack(context: Context, group: Tracks.Group, availableSubtitleTracks: MutableList<MultiLingualTrack>, shouldFilterSubtitleTracks: Boolean): MultiLingualTrack? {
            var subtitleLanguage: MultiLingualTrack? = null
            val renderCount = group.mediaTrackGroup.length
            for (i in 0 until renderCount) {
                if (group.getTrackSupport(i) == C.FORMAT_HANDLED) {
                    val trackFormat = group.mediaTrackGroup.getFormat(i)
                    trackFormat.language?.apply {
                        val enhancedIntelligibility = trackFormat.isEnhancedIntelligibility
                        val track = MultiLingualTrack(
                            this,
                            MultiLingualTrackFactory.getLanguageLabel(
                                context,
                                this,
                                enhancedIntelligibility
                            ),
                            i,
                            group.mediaTrackGroup.id,
                            enhancedIntelligibility
                        )
                        if (shouldFilterSubtitleTracks) {
                            availableSubtitleTracks.addTrackFiltered(track)
                        } else {
                            availableSubtitleTracks.add(track)
                        }
                        if (group.isTrackSelected(i)) {
                            subtitleLanguage = track
                        }
                    }
                }
            }
            return subtitleLanguage
        }

        /**
         * Returns the qualities and bitrates of handled tracks whose frame rate is above 1 or
         * unset (-1), plus the smallest of their resolutions by area, or defaultSize if none
         * qualify. E.g. 1920x1080 then 1280x720 gives (1280, 720), since 921600 is below 2073600.
         */
        private fun collectVideoQualities(group: Tracks.Group): Triple<List<VideoPixelQuality>, List<Int>, Pair<Int, Int>> {
            val selectedTrackList = mutableListOf<VideoPixelQuality>()
            val minimalResolutionAvailable = mutableListOf<Int>()
            var minimumSize = defaultSize
            val renderCount = group.mediaTrackGroup.length
            for (i in 0 until renderCount) {
                if (group.getTrackSupport(i) == C.FORMAT_HANDLED) {
                    val trackFormat = group.mediaTrackGroup.getFormat(i)
                    val quality = Quality(
                        trackFormat.id,
                        trackFormat.width,
                        trackFormat.height,
                        trackFormat.bitrate
                    )
                    (trackFormat.frameRate.let { it > 1 || it == -1f }).also { fractionalApproved ->
                        if (fractionalApproved) {
                            minimalResolutionAvailable.add(trackFormat.bitrate)
                            selectedTrackList.add(quality)
                            if ((trackFormat.width * trackFormat.height) < (minimumSize.first * minimumSize.second)) {
                                minimumSize = Pair(trackFormat.width, trackFormat.height) //Change minimum size
                            }
                        }
                    }
                }
            }
            return Triple(selectedTrackList, minimalResolutionAvailable, minimumSize)
        }

        /**
         * True when the enhanced-dialog-intelligibility bit is set in the format's role flags.
         */
        private val Format.isEnhancedIntelligibility: Boolean
            get() = (roleFlags and C.ROLE_FLAG_ENHANCED_DIALOG_INTELLIGIBILITY) != 0

        /**
         * Stops at the first handled format passing isFractionalFrameRate; false for a group with
         * none.
         */
        private fun hasSupportedFormat(group: Tracks.Group): Boolean {
            var trackRenderSupportedFound = false
            val renderCount = group.mediaTrackGroup.length
            for (i in 0 until renderCount) {
                if (group.getTrackSupport(i) == C.FORMAT_HANDLED) {
                    val trackFormat = group.mediaTrackGroup.getFormat(i)
                    if (trackFormat.isFractionalFrameRate()) {
                        trackRenderSupportedFound = true
                        break
                    }
                }
            }
            return trackRenderSupportedFound
        }
    }

}
