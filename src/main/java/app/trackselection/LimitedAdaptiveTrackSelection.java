/*
 * Builds media3 adaptive track selections that each carry a nullable ResolutionTracker for
 * subclasses to use. media3 calls Factory.createAdaptiveTrackSelection, which forwards to the
 * overridable createTrackSelection, so a subclass of the factory can return its own selection
 * type. The factory copies its timing, bandwidth and clock arguments into fields of its own so
 * that it can pass them to each selection it constructs. isBlacklisted exposes media3's track
 * exclusion check to subclasses.
 */
package app.trackselection;

import androidx.annotation.Nullable;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import com.google.common.collect.ImmutableList;

import app.bitrate.ResolutionTracker;

import java.util.List;

/**
 * media3's adaptive track selection, given the resolution tracker that limits it. The discard
 * limits are media3's defaults.
 */
@UnstableApi
public class LimitedAdaptiveTrackSelection extends AdaptiveTrackSelection {

  /**
   * This may be null, so any subclass code that reads it must handle the null case.
   */
  @Nullable protected final ResolutionTracker resolutionTracker;

  protected LimitedAdaptiveTrackSelection(
      @Nullable ResolutionTracker resolutionTracker,
      TrackGroup group,
      int[] tracks,
      int type,
      BandwidthMeter bandwidthMeter,
      long minDurationForQualityIncreaseMs,
      long maxDurationForQualityDecreaseMs,
      long minDurationToRetainAfterDiscardMs,
      float bandwidthFraction,
      float bufferedFractionToLiveEdgeForQualityIncrease,
      List<AdaptationCheckpoint> adaptationCheckpoints,
      Clock clock) {
    // Arguments are positional and follow media3's constructor order. The two discard limits are
    // inserted between the retain duration and the bandwidth fraction.
    super(
        group,
        tracks,
        type,
        bandwidthMeter,
        minDurationForQualityIncreaseMs,
        maxDurationForQualityDecreaseMs,
        minDurationToRetainAfterDiscardMs,
        DEFAULT_MAX_WIDTH_TO_DISCARD,
        DEFAULT_MAX_HEIGHT_TO_DISCARD,
        bandwidthFraction,
        bufferedFractionToLiveEdgeForQualityIncrease,
        adaptationCheckpoints,
        clock);
    this.resolutionTracker = resolutionTracker;
  }

  /** Whether the track at [index] is excluded from selection at [nowMs]. */
  protected boolean isBlacklisted(int index, long nowMs) {
    // isTrackExcluded reports true while the track at this index is excluded at time nowMs, and
    // false after that time has passed.
    return isTrackExcluded(index, nowMs);
  }

  /** Builds the selections with the resolution tracker given to it. */
  public static class Factory extends AdaptiveTrackSelection.Factory {

    /**
     * One tracker instance is shared by every selection this factory creates.
     */
    @Nullable private final ResolutionTracker resolutionTracker;
    /**
     * The factory keeps these five values and the clock because createTrackSelection needs them to
     * build each selection. The same values also go to the superclass factory.
     */
    private final int minDurationForQualityIncreaseMs;
    private final int maxDurationForQualityDecreaseMs;
    private final int minDurationToRetainAfterDiscardMs;
    private final float bandwidthFraction;
    private final float bufferedFractionToLiveEdgeForQualityIncrease;
    private final Clock clock;

    public Factory(
        @Nullable ResolutionTracker resolutionTracker,
        int minDurationForQualityIncreaseMs,
        int maxDurationForQualityDecreaseMs,
        int minDurationToRetainAfterDiscardMs,
        int maxWidthToDiscard,
        int maxHeightToDiscard,
        float bandwidthFraction,
        float bufferedFractionToLiveEdgeForQualityIncrease,
        Clock clock) {
      // The superclass factory receives the same settings, including the discard limits.
      super(
          minDurationForQualityIncreaseMs,
          maxDurationForQualityDecreaseMs,
          minDurationToRetainAfterDiscardMs,
          maxWidthToDiscard,
          maxHeightToDiscard,
          bandwidthFraction,
          bufferedFractionToLiveEdgeForQualityIncrease,
          clock);
      this.resolutionTracker = resolutionTracker;
      this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
      this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
      this.minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs;
      this.bandwidthFraction = bandwidthFraction;
      this.bufferedFractionToLiveEdgeForQualityIncrease = bufferedFractionToLiveEdgeForQualityIncrease;
      this.clock = clock;
    }

    /**
     * This is final, so media3's creation path always goes through createTrackSelection.
     * Subclasses override that method instead.
     */
    @Override
    protected final AdaptiveTrackSelection createAdaptiveTrackSelection(
        TrackGroup group,
        int[] tracks,
        int type,
        BandwidthMeter bandwidthMeter,
        ImmutableList<AdaptationCheckpoint> adaptationCheckpoints) {
      return createTrackSelection(group, tracks, type, bandwidthMeter, adaptationCheckpoints);
    }

    /**
     * Each call builds a new selection for one track group. The selection gets the factory's
     * stored settings and the shared tracker, with no per-call state.
     */
    protected LimitedAdaptiveTrackSelection createTrackSelection(
        TrackGroup group,
        int[] tracks,
        int type,
        BandwidthMeter bandwidthMeter,
        ImmutableList<AdaptationCheckpoint> adaptationCheckpoints) {
      // The argument order must match the protected constructor, with the tracker first and the
      // clock last.
      return new LimitedAdaptiveTrackSelection(
          resolutionTracker,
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
          clock);
    }
  }
}
