package app.offline.license

/**
 * downloadId is the token the licence requests send: null until a caller assigns it or a subclass
 * gives it.
 */
abstract class DownloadTask {
    /**
     * Used to identify this [DownloadTask]
     */
    open var downloadId: String? = null

    public abstract val downloadContent: okhttp3.OkHttpClient

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(DownloadTask::class.java)
    }
}
