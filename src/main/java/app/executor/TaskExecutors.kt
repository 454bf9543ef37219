package app.executor

import androidx.annotation.AnyThread
import java.util.concurrent.Executor

/**
 * Source of executors for network and disk work, readable from any thread.
 */
interface TaskExecutors {

    /**
     * Return an executor to execute tasks impacted by the network.
     */
    @get:AnyThread
    val networkExecutor: Executor

    /**
     * Return an executor to execute IO operation.
     */
    @get:AnyThread
    val diskExecutor: Executor
}
