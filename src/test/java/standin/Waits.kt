package standin

import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Runs the main looper until [value] gives something (at most 20 s), as a user waits for a screen. */
fun <T> waitFor(value: () -> T?): T {
    val deadline = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < deadline) {
        value()?.let { return it }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
    return value() ?: throw AssertionError("not reached in 20 s")
}
