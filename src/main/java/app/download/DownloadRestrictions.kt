package app.download

/**
 * Represent [DownloadItem] restrictions in a creation context
 */
data class DownloadRestrictions(var wifiOnly: Boolean = false)
