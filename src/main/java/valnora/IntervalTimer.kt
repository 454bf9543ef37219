/*
 * Calls registered TickCallbacks repeatedly on a Handler while running, passing the milliseconds
 * since that tick was posted. start posts the first tick. Each tick then reads the Stopwatch,
 * notifies the callbacks and reposts itself, so the interval counts from after the callbacks
 * finish. stop removes the pending post.
 */
package valnora

import android.os.Handler
import android.os.Looper

open class IntervalTimer(
	callback: TickCallback,
	interval: Long
) {

	private var intervalMillis: Long = interval
	private var running: Boolean = false

	private val handler = createHandler()
	private val callbacks = ArrayList<TickCallback>(1)

	val stopwatch = Stopwatch()

	fun interface TickCallback {
		fun onTick(elapsed: Long)
	}

	init {
		addCallback(callback)
	}

	val isRunning: Boolean
		get() = this.running

	fun addCallback(listener: TickCallback) {
		callbacks.add(listener)
	}

	/**
	 * Takes effect from the next scheduled tick.
	 */
	fun setIntervalMillis(i: Int) {
		this.intervalMillis = i.toLong()
	}

	open fun start() {
		if (!this.running) {
			this.running = true
			scheduleTick()
			ValnoraLog.logNotice("Timer started: every ${intervalMillis} ms")
		}
	}

	open fun stop() {
		if (this.running) {
			this.running = false
			handler.removeCallbacks(tick)
		}
	}

	//region Private methods
	private fun scheduleTick() {
		if (this.running) {
			stopwatch.start()
			handler.postDelayed(tick, intervalMillis)
		}
	}

	private val tick = Runnable {
		notifyCallbacks()
	}

	private fun notifyCallbacks() {
		val elapsed = stopwatch.elapsedTime
		val execTimer = Stopwatch().apply { start() }

		callbacks.forEach { it.onTick(elapsed) }

		execTimer.stop()
		scheduleTick()
	}
	//endregion

	companion object {
		/**
		 * Uses the calling thread's Looper when it has one and otherwise the main Looper, so
		 * callbacks run on that thread.
		 */
		private fun createHandler() =
			Looper.myLooper()?.let { Handler() }
				?: Handler(Looper.getMainLooper())
	}
}
