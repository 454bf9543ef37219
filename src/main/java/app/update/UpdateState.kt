/*
 * States of an update: idle, downloading with byte progress, or installed.
 */
package app.update

sealed interface UpdateState {
    data class GoogleUpdateDownloading(
        val bytesDownloaded: Long,
        val totalBytesToDownload: Long
    ) : UpdateState

    object Installed : UpdateState
    object Idle : UpdateState
}
