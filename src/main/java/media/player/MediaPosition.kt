package media.player

import java.util.concurrent.TimeUnit

/**
 * A playback position: [startTime] is where the window starts, the position is counted from it in
 * [unit]. [type] tells a linear (live) position from a non-linear one.
 */
class MediaPosition(val startTime: Long, private val position: Long, private val unit: TimeUnit, val type: Type) {

    enum class Type { LINEAR, NON_LINEAR }

    fun getPosition(timeUnit: TimeUnit): Long = timeUnit.convert(position, unit)
}
