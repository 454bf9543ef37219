/*
 * Callable use case that, when invoked, clears the repository's downloads for the alternate media
 * profile only.
 */
package app.injector

import app.download.DownloadMediaProfile
import app.download.DownloadRepository

class ResetInvokeCoroutine internal constructor(
    private val downloadRepository: DownloadRepository,
) {
    suspend operator fun invoke() {
        downloadRepository.clearDownloads(mediaProfile = DownloadMediaProfile.alternateProfile)
    }
}
