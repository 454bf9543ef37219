package app.executor

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * The default executors of an [ExecutorHub]: a task that throws is reported to the error handler
 * attached to its executor instead of killing the thread.
 */
object AudienceReporter {

    /**
     * An executor that reports the failures of its tasks to the handler attached to it.
     */
    interface ExecutorListener {
        fun attach(errorHandler: ErrorHandler)
    }

    private class ReportingExecutor(private val delegate: ExecutorService) : Executor, ExecutorListener {

        @Volatile
        private var errorHandler: ErrorHandler? = null

        override fun attach(errorHandler: ErrorHandler) {
            this.errorHandler = errorHandler
        }

        override fun execute(command: Runnable) {
            delegate.execute {
                try {
                    command.run()
                } catch (t: Throwable) {
                    errorHandler?.reportError(t)
                }
            }
        }
    }

    private fun threadFactory(name: String) = object : ThreadFactory {
        private val count = AtomicInteger()

        override fun newThread(runnable: Runnable) = Thread(runnable, "$name-${count.incrementAndGet()}").apply {
            isDaemon = true
        }
    }

    fun newComputationThreadPoolExecutor(): Executor = ReportingExecutor(
        Executors.newFixedThreadPool(maxOf(2, Runtime.getRuntime().availableProcessors()), threadFactory("computation"))
    )

    fun newIOThreadPoolExecutor(): Executor = ReportingExecutor(Executors.newCachedThreadPool(threadFactory("io")))

    fun newSingleThreadExecutor(): Executor = ReportingExecutor(Executors.newSingleThreadExecutor(threadFactory("serial")))
}
