/*
 * Copies the buffer durations, the target buffer size and the time-over-size priority from a
 * LoadControlConfiguration onto a Media3 DefaultLoadControl builder.
 */
package app.media.format

import androidx.media3.exoplayer.DefaultLoadControl
import app.player.config.LoadControlConfiguration

/**
 * Aplica [loadControlConfiguration] au [DefaultLoadControl.Builder].
 *
 * @return [DefaultLoadControl.Builder]
 */
fun DefaultLoadControl.Builder.applyLoadControlConfiguration(
    loadControlConfiguration: LoadControlConfiguration
): DefaultLoadControl.Builder {
    // Media3 checks these values and throws IllegalArgumentException when, for example,
    // minBufferMs is smaller than bufferForPlaybackMs.
    setBufferDurationsMs(
        loadControlConfiguration.minBufferMs,
        loadControlConfiguration.maxBufferMs,
        loadControlConfiguration.bufferForPlaybackMs,
        loadControlConfiguration.bufferForPlaybackAfterRebufferMs
    )
    setTargetBufferBytes(loadControlConfiguration.targetBufferBytes)
    setPrioritizeTimeOverSizeThresholds(loadControlConfiguration.prioritizeTimeOverSizeThresholds)
    // Returns the same builder so calls can be chained.
    return this
}
