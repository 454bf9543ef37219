/*
 * Single no-argument callback that signals a state change to observers.
 */
package app.download.ui

interface DownloadObserver {
    fun onStateChanged()
}
