package app.ui3

import android.content.res.Resources
import app.activityhelper.AnalyticsTracker
import app.glide.StringResources
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object AppRunBlocking {
    private val LOG: Logger = LoggerFactory.getLogger(AppRunBlocking::class.java)

    /**
     * Runs a suspending block with a timeout, blocking the current thread until completion or until the timeout is reached.
     * @param resources Resources for string resolution
     * @param coroutineContext The coroutine context to use
     * @param kpiOnErrorPrefix Prefix for error logging
     * @param timeOutMs Timeout in milliseconds
     * @param block The suspending block to execute
     * @return The result of the block, or null if a timeout occurs
     */
    fun <T> runBlockingWithTimeOut(
        resources: Resources,
        coroutineContext: CoroutineContext = EmptyCoroutineContext,
        kpiOnErrorPrefix: String = "",
        timeOutMs: Long = 1_000,
        block: suspend CoroutineScope.() -> T
    ): T? {
        // Starts the block at once on Dispatchers.Default, merged with the given context, so it
        // runs while the caller waits.
        val result: Deferred<T?> = CoroutineScope(Dispatchers.Default).async(
            context = coroutineContext,
            start = CoroutineStart.DEFAULT,
            block = block
        )

        // Blocks the calling thread for up to timeOutMs, which is 1 000 ms by default.
        val r = runBlocking(coroutineContext) {
            withTimeoutOrNull(timeOutMs) {
                result.await()
            }
        }
        // A block that returns null also takes this branch.
        if (r == null) {
            result.cancel()
            val logErrorDetail =
                resources.getString(StringResources.ERROR_RUN_BLOCKING)
            // The detail is the prefix plus the timeout, so "load" with 1000 gives "load1000".
            AnalyticsTracker.logEventDetails(logErrorDetail, kpiOnErrorPrefix + timeOutMs)
        }
        return r
    }
}
