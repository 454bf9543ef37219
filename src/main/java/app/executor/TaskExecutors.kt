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

    /** The IO executor, under the other names the services use. */
    @AnyThread
    fun diskIo(): Executor = diskExecutor

    @AnyThread
    fun diskIO(): Executor = diskExecutor

    /** Background work that is not network work runs on the IO executor. */
    @AnyThread
    fun background(): Executor = diskExecutor

    @AnyThread
    fun backgroundExecutor(): Executor = diskExecutor

    /** The network executor, under the other names the services use. */
    @AnyThread
    fun networkIO(): Executor = networkExecutor

    @AnyThread
    fun networkExecutor(): Executor = networkExecutor
}
