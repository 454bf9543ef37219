/*
 * Keeps one stopwatch per playback phase plus a list of positions; the subtitle and video timers
 * are var so they can be replaced.
 */
package player.state

import valnora.Stopwatch

/** Timers for the tracked playback phases. */
open class PlayerState {
    open val audioTrack = Stopwatch()
    open var subtitleTrack = Stopwatch()
    open val thumbnailTrack = Stopwatch()
    open var videoTrack = Stopwatch()
    open val chapterTrack = Stopwatch()
    open val qualityTrack = Stopwatch()
    open val bufferTrack = Stopwatch()
    val positions: MutableList<Long> = ArrayList()
}
