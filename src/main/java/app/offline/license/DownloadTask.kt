package app.offline.license

/**
 * downloadId stays null until a caller assigns it.
 */
abstract class DownloadTask {
    /**
     * Used to identify this [DownloadTask]
     */
    var downloadId: String? = null

    public abstract val downloadContent: dn.z_2

    companion object {
        private val LOG = vn.b_2.i(DownloadTask::class.java)
    }
}
