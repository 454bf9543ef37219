package app.result

open class DataResult<out E>(
    private val result: E? = null,
    val throwable: Throwable? = null,
    val isSilent: Boolean = false,
    val isMediaPlayerError: Boolean = false,
    private val debugMessage: String? = null
) {
    /**
     * Set once at construction, in wall-clock milliseconds since the epoch.
     */
    private val timestamp: Long = System.currentTimeMillis()

    /**
     * Returns true if current error is a network error
     */
    open val isConnectionError
        get() = throwable?.let { it.isNetworkError() } ?: false

}
