/*
 * Measures elapsed milliseconds from a monotonic clock, with start, stop and reset, and keeps a
 * pause offset in accumulatedTime. Reading elapsedTime stops a running watch as a side effect, so
 * later reads measure to the same stop time until start is called again.
 */
package valnora

open class Stopwatch()
{
    var startTime: Long? = null
    var stopTime: Long? = null
    var pauseTime: Long? = null

    var accumulatedTime: Long = 0
        private set

    fun copy(): Stopwatch
    {
        return Stopwatch().apply {
            startTime = this@Stopwatch.startTime
            stopTime = this@Stopwatch.stopTime
            pauseTime = this@Stopwatch.pauseTime
            accumulatedTime = this@Stopwatch.accumulatedTime
        }
    }

    open val elapsedTime: Long
        get() = computeElapsedTime(true)

    /**
     * Returns -1 before start. For example, start at 1000 and stop at 1500 with no pause gives
     * 1500 - 1000 + 0 = 500.
     */
    open fun computeElapsedTime(stopIfNeeded: Boolean): Long {
        val currentTime = now()

        return startTime?.let {
            if (stopIfNeeded && stopTime == null)
                stop()

            val realPauseTime = pauseTime?.let { currentTime - it } ?: 0
            stopTime?.minus(it)?.plus(accumulatedTime - realPauseTime) ?: currentTime - it + accumulatedTime - realPauseTime
        } ?: -1
    }

    fun accumulatePause()
    {
        accumulatedTime -= (now() - (pauseTime ?: 0))
        pauseTime = null
    }

    open fun reset() {
        startTime = null
        stopTime = null
        pauseTime = null
        accumulatedTime = 0
    }

    open fun start()
    {
        startTime = now()
        stopTime = null
        accumulatedTime = 0
    }

    open fun stop(): Long {
        // Folds an open pause into accumulatedTime before the stop time is fixed.
        pauseTime?.run { accumulatePause() }
        stopTime = now()
        return elapsedTime
    }

    companion object {
        @JvmStatic
        fun now(): Long {
            return System.nanoTime() / 1_000_000
        }
    }
}
