/*
 * Holds the executors that disk, network, serial and main-thread work is dispatched to, and relays
 * task failures to an error handler installed later through setErrorHandler. The constructor
 * defaults each executor to an AudienceReporter pool or a main-looper poster. When the disk or
 * network executor is an ExecutorListener, the hub attaches itself to it so that executor's
 * failures come back through reportError. Only the disk and network executors are exposed, through
 * the TaskExecutors properties.
 */
package app.executor

import android.os.Handler
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.annotation.RestrictTo
import java.util.concurrent.Executor
import org.slf4j.LoggerFactory

class ExecutorHub : TaskExecutors, ErrorHandler {

    private val diskIO: Executor
    private val networkIO: Executor
    private val serialThread: Executor
    private val mainThread: Executor

    /**
     * Constructor allowing to object with
     * executors
     */
    constructor(
        diskIO: Executor = AudienceReporter.newComputationThreadPoolExecutor(),
        networkIO: Executor = AudienceReporter.newIOThreadPoolExecutor(),
        serialThread: Executor = AudienceReporter.newSingleThreadExecutor(),
        mainThread: Executor = MainThreadExecutor()
    ) {
        this.diskIO = diskIO
        // Only the disk and network executors are checked; the serial and main-thread ones never
        // get this hub attached.
        if (this.diskIO is AudienceReporter.ExecutorListener) {
            (this.diskIO as AudienceReporter.ExecutorListener).attach(this)
        }
        this.networkIO = networkIO
        this.serialThread = serialThread
        if (this.networkIO is AudienceReporter.ExecutorListener) {
            (this.networkIO as AudienceReporter.ExecutorListener).attach(this)
        }
        this.mainThread = mainThread
    }

    private var errorHandler: ErrorHandler? = null

    /**
     * Sets an errorHandler to be able to broadcast error from outside
     * the SDK.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    fun setErrorHandler(errorHandler: ErrorHandler?) {
        this.errorHandler = errorHandler
    }

    @get:AnyThread
    override val networkExecutor: Executor
        get() {
            return networkIO
        }

    @get:AnyThread
    override val diskExecutor: Executor
        get() {
            return diskIO
        }

    override fun reportError(t: Throwable) {
        // Failures are dropped silently until a handler is set.
        errorHandler?.reportError(t)
    }

    /**
     * Executor that run on main thread of current app.
     */
    private class MainThreadExecutor : Executor {
        /**
         * Handler linked to main thread to run task.
         */
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // The task is queued on the main looper and runs later, even when execute is called
            // from the main thread.
            handler.post(command)
        }
    }

    companion object {

        /**
         * Logger
         */
        private val logger = LoggerFactory.getLogger(ExecutorHub::class.java)

        /**
         * Executor that run directly task.
         */
        private val directExecutor: Executor = Executor { runnable ->
            try {
                runnable.run()
            } catch (e: Throwable) {
                logger.error("Task failed on direct executor", e)
                // DEFAULT is read only when a task fails, after the companion is initialised; the
                // exception is swallowed here, so the caller never sees it.
                DEFAULT.reportError(e)
            }
        }

        @JvmField
        @RestrictTo(RestrictTo.Scope.LIBRARY)
        val DEFAULT = ExecutorHub(directExecutor, directExecutor, directExecutor, directExecutor)
    }
}
