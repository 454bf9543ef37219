package app.offline.license

/**
 * downloadId stays null until a caller assigns it.
 */
abstract class DownloadTask {
    /**
     * Used to identify this [DownloadTask]
     */
    var downloadId: String? = null

    public abstract val downloadContent: okhttp3.OkHttpClient

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(DownloadTask::class.java)
    }
}
