package app.executor

/**
 * Receives the failures of the tasks run by the executors of an [ExecutorHub].
 */
interface ErrorHandler {
    fun reportError(t: Throwable)
}
