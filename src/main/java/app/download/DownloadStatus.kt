package app.download

/**
 * Model that describe [DownloadItem] general state
 */
enum class DownloadStatus {
    /**
     * Declaration order fixes each ordinal; reordering changes anything compared by ordinal.
     */
    QUEUED,

    IDLE,

    DOWNLOADING,

    DOWNLOADED,

    STOPPED,

    FAILED,

    CORRUPTED
}
