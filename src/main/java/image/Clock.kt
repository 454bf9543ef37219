package image

/**
 * Source of the current time
 */
internal object Clock {

    /**
     * Returns the current time in milliseconds since epoch
     * @see [System.currentTimeMillis]
     */
    fun now(): Long = timeSource()

    /**
     * Read on every call to now(). Defaults to the system wall clock.
     */
    private var timeSource: () -> Long = System::currentTimeMillis
}
