package app.download

import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import com.dalrera.android.tv.v2.model.DataResult
import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Repository access to downloads
 */
interface DownloadRepository {

    /**
     * Returns a [LiveData] which contains a [DataResult] with the list
     * of the downloads that extend [DownloadItem].
     *
     * @param profile The profile targeted by the download
     */
    @UiThread
    fun observeDownloads(profile: DownloadMediaProfile): LiveData<DataResult<List<DownloadItem>, DownloadException>>

    /**
     * Returns a [LiveData] which contains a [DataResult] with the download item that extend [DownloadItem].
     *
     * @param profile The profile targeted by the download
     * @param downloadId The downloadId of the download item to search
     */
    @UiThread
    fun observeDownload(profile: DownloadMediaProfile, downloadId: String): LiveData<DataResult<DownloadItem, DownloadException>>

    /**
     * Returns the qualities available for download the [mediaStream].
     *
     * @param mediaStream The mediaStream on which this action is called
     *
     * @return A [LiveData] which contains a [DataResult] with the list of [DownloadMediaQuality] available.
     */
    @UiThread
    fun observeQualities(mediaStream: MediaStream): LiveData<DataResult<DownloadMediaQualityList, DownloadException>>

    /**
     * Request to add a new download to downloads list.
     *
     * @param profile The profile targeted by the download
     * @param mediaStream The mediaStream to download
     * @param qualityToDownloadDownload The quality to download
     */
    @UiThread
    fun enqueueDownload(
        profile: DownloadMediaProfile,
        mediaStream: MediaStream,
        qualityToDownloadDownload: DownloadMediaQuality
    ): LiveData<DataResult<DownloadItem, DownloadException>>

    /**
     * Pause downloads
     *
     * @param mediaProfile The profile targeted by the downloads
     * @param download The download target
     */
    @AnyThread
    @Throws(DownloadException::class)
    fun pauseDownload(mediaProfile: DownloadMediaProfile, download: DownloadItem)

    /**
     * Resume downloads
     *
     * @param mediaProfile The profile targeted by the downloads
     * @param download The download target
     */
    @AnyThread
    @Throws(DownloadException::class)
    fun resumeDownload(mediaProfile: DownloadMediaProfile, download: DownloadItem)

    /**
     * Cancel downloads
     *
     * @param mediaProfile The profile targeted by the downloads
     * @param download The download target
     */
    @AnyThread
    @Throws(DownloadException::class)
    fun cancelDownload(mediaProfile: DownloadMediaProfile, download: DownloadItem)

    /**
     * Clear all downloads of a profile. All download are removed
     * from the device.
     *
     * @param mediaProfile The profile targeted by the clear action
     */
    @AnyThread
    @Throws(DownloadException::class)
    fun clearDownloads(mediaProfile: DownloadMediaProfile)

    /**
     * Tells if the [mediaStream] can eventually be downloaded.
     *
     * @param mediaStream The mediaStream to test
     */
    @AnyThread
    @Throws(DownloadException::class)
    fun prepareDownload(mediaStream: MediaStream): Any?

    /**
     * Update download restrictions
     *
     * @param restrictions The restrictions applied to all downloads
     */
    @AnyThread
    @Throws(DownloadException::class)
    fun updateRestrictions(restrictions: DownloadRestrictions)

    /**
     * Update a download
     *
     * @param download The download target
     */
    @AnyThread
    fun updateDownload(download: DownloadItem)
}
