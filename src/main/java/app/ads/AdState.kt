/*
 * Ad playback states published by the ad player callback.
 */
package app.ads

enum class AdState {
    NONE,
    PLAYING,
    BUFFERING,
    PAUSED
}
