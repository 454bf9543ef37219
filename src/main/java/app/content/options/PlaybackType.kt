/*
 * Playback kinds set on each playable item: on-demand, subscription, pack, replay, live.
 */
package app.content.options

enum class PlaybackType {
    VOD, SVOD, PACK, REPLAY, LIVE
}
