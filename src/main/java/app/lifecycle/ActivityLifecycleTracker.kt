/*
 * Counts activities through the Application activity lifecycle callbacks with atomic created,
 * started and resumed counters: create, start and resume add one, while destroy, stop and pause
 * subtract one. Reaching zero clears the counters below it, so the last destroy zeroes started and
 * resumed, and the last stop zeroes resumed. Only the started and resumed counts are exposed.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.annotation.RestrictTo
import java.util.concurrent.atomic.AtomicInteger
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Keeps track of the number of created, started and resumed [Activity].
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
open class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(ActivityLifecycleTracker::class.java)
    }

    private val createdCounter = AtomicInteger(0)
    private val startedCounter = AtomicInteger(0)
    private val resumedCounter = AtomicInteger(0)

    val resumedCount: Int
        get() = resumedCounter.get()

    val startedCount: Int
        get() = startedCounter.get()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        createdCounter.incrementAndGet()
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Example: with created 1, started 1 and resumed 1, one destroy makes created 0 and resets
        // started and resumed to 0.
        if (createdCounter.decrementAndGet() == 0) {
            // If there is no more activity created, reset the started and resumed counter.
            if (startedCounter.get() > 0) {
                startedCounter.set(0)
            }
            if (resumedCounter.get() > 0) {
                resumedCounter.set(0)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        resumedCounter.decrementAndGet()
    }

    override fun onActivityResumed(activity: Activity) {
        resumedCounter.incrementAndGet()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        startedCounter.incrementAndGet()
    }

    override fun onActivityStopped(activity: Activity) {
        // Example: with started 2 and resumed 1, one stop gives started 1 and leaves resumed at 1;
        // a second stop gives started 0 and resets resumed to 0.
        if (startedCounter.decrementAndGet() == 0) {
            // If there is no more activity started, reset the resumed counter.
            if (resumedCounter.get() > 0) {
                resumedCounter.set(0)
            }
        }
    }
}
