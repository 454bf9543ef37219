package app.offline.license

import app.download.DownloadRestrictions

/**
 * Configuration of the downloads: user agent, table names and download constraints
 */
class DownloadConfig {
    /**
     * userAgent must be assigned before it is first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAgent: String
    private val actionsTableName: String = "actions"
    private val trackedActionsTableName: String = "tracked_actions"
    val downloadsTableName: String = "downloads"
    var downloadConstraints: DownloadRestrictions = DownloadRestrictions(false)
}
