/*
 * Narrows adaptive track choice by asking an optional ResolutionTracker whether each format fits
 * its limit, on top of the parent's own check, and tells the PlaybackCallbacks when selection
 * leaves a track that isBlacklisted reports as excluded. The nested Factory holds the tuning
 * values and builds one selection per track group, handing the same reporter, limiter and clock to
 * each. The same limiter instance goes both to the parent and to this class's own format check.
 */
package app.bitrate

import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.source.chunk.MediaChunk
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator
import androidx.media3.exoplayer.upstream.BandwidthMeter
import app.player.config.AdaptiveConfiguration
import app.trackselection.LimitedAdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection.AdaptationCheckpoint
import com.google.common.collect.ImmutableList
import player.exo.PlaybackConfig.PlaybackCallbacks

class BitrateLimitedTrackSelection(
  private val reporter: PlaybackCallbacks?,
  private val bitrateLimiter: ResolutionTracker?,
  group: TrackGroup,
  tracks: IntArray,
  type: Int,
  bandwidthMeter: BandwidthMeter,
  minDurationForQualityIncreaseMs: Long,
  maxDurationForQualityDecreaseMs: Long,
  minDurationToRetainAfterDiscardMs: Long,
  bandwidthFraction: Float,
  bufferedFractionToLiveEdgeForQualityIncrease: Float,
  adaptationCheckpoints: MutableList<AdaptationCheckpoint>,
  private val clock: Clock
) : LimitedAdaptiveTrackSelection(
  bitrateLimiter,
  group,
  tracks,
  type,
  bandwidthMeter,
  minDurationForQualityIncreaseMs,
  maxDurationForQualityDecreaseMs,
  minDurationToRetainAfterDiscardMs,
  bandwidthFraction,
  bufferedFractionToLiveEdgeForQualityIncrease,
  adaptationCheckpoints,
  clock
) {

  /**
   * A format is selectable only if both the limiter and the parent accept it; a null limiter
   * counts as no limit.
   */
  override fun canSelectFormat(
    format: Format,
    trackBitrate: Int,
    effectiveBitrate: Long
  ): Boolean {
    val isWithinLimit: Boolean = bitrateLimiter?.isWithinLimit(
      format = format,
      trackBitrate = trackBitrate,
      effectiveBitrate = effectiveBitrate
    ) ?: true
    // Kotlin's infix and on Booleans does not short-circuit, so the parent check runs even when
    // the limiter has already said no.
    return isWithinLimit and super.canSelectFormat(
      format,
      trackBitrate,
      effectiveBitrate
    )
  }

  override fun updateSelectedTrack(
    playbackPositionUs: Long,
    bufferedDurationUs: Long,
    availableDurationUs: Long,
    queue: MutableList<out MediaChunk>,
    mediaChunkIterators: Array<MediaChunkIterator>
  ) {
    // The index is read before the parent runs its adaptation, because afterwards only the new
    // selection is visible and the track being left could not be identified.
    val prevBlacklistIndex = getSelectedIndex()
    super.updateSelectedTrack(
      playbackPositionUs,
      bufferedDurationUs,
      availableDurationUs,
      queue,
      mediaChunkIterators
    )
    // Reporting happens only on a change whose previous track isBlacklisted marks as excluded at
    // the current clock time; for example, a switch from index 2 to 0 while track 2 is excluded
    // reports 2, and an ordinary bandwidth-driven switch reports nothing.
    if (prevBlacklistIndex != getSelectedIndex()) {
      if (isBlacklisted(prevBlacklistIndex, clock.elapsedRealtime())) {
        reporter?.onProgress(blacklistedTrackIndex = prevBlacklistIndex)
      }
    }
  }

  /**
   * The width and height discard limits pass straight to the parent factory, while the other
   * values are also kept here to build each selection.
   */
  class Factory(
    private val reporter: PlaybackCallbacks?,
    private val bitrateLimiter: ResolutionTracker?,
    private val minDurationForQualityIncreaseMs: Int,
    private val maxDurationForQualityDecreaseMs: Int,
    private val minDurationToRetainAfterDiscardMs: Int,
    maxWidthToDiscard: Int,
    maxHeightToDiscard: Int,
    private val bandwidthFraction: Float,
    private val bufferedFractionToLiveEdgeForQualityIncrease: Float,
    private val clock: Clock,
  ) : LimitedAdaptiveTrackSelection.Factory(
    bitrateLimiter,
    minDurationForQualityIncreaseMs,
    maxDurationForQualityDecreaseMs,
    minDurationToRetainAfterDiscardMs,
    maxWidthToDiscard,
    maxHeightToDiscard,
    bandwidthFraction,
    bufferedFractionToLiveEdgeForQualityIncrease,
    clock
  ) {

    /**
     * Reads every tuning value from the configuration and uses Clock.DEFAULT, so this path always
     * runs on the real system clock.
     */
    constructor(
      reporter: PlaybackCallbacks?,
      bitrateLimiter: ResolutionTracker?,
      adaptiveConfiguration: AdaptiveConfiguration
    ) : this(
      reporter,
      bitrateLimiter,
      adaptiveConfiguration.minDurationForQualityIncreaseMs,
      adaptiveConfiguration.maxDurationForQualityDecreaseMs,
      adaptiveConfiguration.minDurationToRetainAfterDiscardMs,
      adaptiveConfiguration.maxWidthToDiscard,
      adaptiveConfiguration.maxHeightToDiscard,
      adaptiveConfiguration.bandwidthFraction,
      adaptiveConfiguration.bufferedFractionToLiveEdgeForQualityIncrease,
      Clock.DEFAULT
    )

    override fun createTrackSelection(
      group: TrackGroup,
      tracks: IntArray,
      type: Int,
      bandwidthMeter: BandwidthMeter,
      adaptationCheckpoints: ImmutableList<AdaptationCheckpoint>
    ): LimitedAdaptiveTrackSelection {
      // The Int durations from the factory are widened to Long here, as the selection's
      // constructor expects.
      return BitrateLimitedTrackSelection(
        reporter = reporter,
        bitrateLimiter = bitrateLimiter,
        group = group,
        tracks = tracks,
        type = type,
        bandwidthMeter = bandwidthMeter,
        minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs.toLong(),
        maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs.toLong(),
        minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs.toLong(),
        bandwidthFraction = bandwidthFraction,
        bufferedFractionToLiveEdgeForQualityIncrease = bufferedFractionToLiveEdgeForQualityIncrease,
        adaptationCheckpoints = adaptationCheckpoints,
        clock = clock,
      )
    }
  }

  companion object {
    private val LOG = org.slf4j.LoggerFactory.getLogger(BitrateLimitedTrackSelection::class.java)
  }
}
