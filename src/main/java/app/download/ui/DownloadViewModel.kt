/*
 * Exposes download, quality and offline-license data to the UI, and forwards download actions to
 * the injector's download provider. Each call looks up the provider again, so a null provider only
 * affects that one call. Observers then get an empty LiveData, and actions do nothing. License
 * lookups go to the license manager instead and have no such fallback. The FACTORY must be used so
 * the view model receives its injector from the application.
 */
package app.download.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.download.DownloadException
import app.download.DownloadItem
import app.download.DownloadMediaProfile
import app.download.DownloadMediaQuality
import app.download.DownloadMediaQualityList
import app.download.DownloadRestrictions
import app.injector.Gen8Injector
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.DataResult
import com.welvelia.android.gen8.core.Gen8Application
import drm2.LicenseDuration
import drm2.OfflineLicenseException
import org.slf4j.LoggerFactory

class DownloadViewModel(
    private val injector: Gen8Injector
) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(DownloadViewModel::class.java)
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {

            // Reads the Application from the creation extras and casts it to Gen8Application. Its
            // sessionManager becomes the injector. If the extras hold no Application, checkNotNull
            // throws IllegalStateException.
            override fun <T : ViewModel> create(
                modelClass: Class<T>, extras: CreationExtras
            ): T {
                val gen8Application =
                    checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as Gen8Application
                val injector = gen8Application.sessionManager
                @Suppress("UNCHECKED_CAST")
                return DownloadViewModel(injector) as T
            }
        }
    }

    /**
     * Read from the injector on every access, so the value can change between calls.
     */
    val isOnline: Boolean
        get() {
            return injector.isOnline
        }

    /**
     * With no download provider, a fresh MutableLiveData is returned that has no value and never
     * emits, so observers get no callbacks.
     */
    fun observeDownloads(profile: DownloadMediaProfile): LiveData<DataResult<List<DownloadItem>, DownloadException>> =
        injector.getDownloadProvider()?.observeDownloads(profile) ?: MutableLiveData()

    fun observeDownload(profile: DownloadMediaProfile, downloadId: String): LiveData<DataResult<DownloadItem, DownloadException>> =
        injector.getDownloadProvider()?.observeDownload(profile, downloadId) ?: MutableLiveData()

    fun observeMediaStatus(mediaStream: MediaStream): LiveData<DataResult<DownloadMediaQualityList, DownloadException>> =
        injector.getDownloadProvider()?.observeQualities(mediaStream) ?: MutableLiveData()

    /**
     * Quietly does nothing when no download provider is available; the pause, cancel, resume and
     * restriction calls below behave the same way.
     */
    fun enqueue(
        profile: DownloadMediaProfile,
        mediaStream: MediaStream,
        downloadMediaQuality: DownloadMediaQuality
    ) {
        injector.getDownloadProvider()?.enqueueDownload(
            profile, mediaStream, downloadMediaQuality
        )
    }

    fun pauseDownload(profile: DownloadMediaProfile, mediaDownload: DownloadItem) {
        injector.getDownloadProvider()?.pauseDownload(profile, mediaDownload)
    }

    fun cancelDownload(profile: DownloadMediaProfile, mediaDownload: DownloadItem) {
        injector.getDownloadProvider()?.cancelDownload(profile, mediaDownload)
    }

    fun resumeDownload(profile: DownloadMediaProfile, mediaDownload: DownloadItem) {
        injector.getDownloadProvider()?.resumeDownload(profile, mediaDownload)
    }

    fun updateRestrictions(restrictions: DownloadRestrictions) {
        injector.getDownloadProvider()?.updateRestrictions(restrictions)
    }

    /**
     * Offline, the result is always empty, even for downloadable items. Online, an item is kept
     * only when the option, playableOffer and downloadable chain resolves to true, so a null
     * anywhere in the chain drops the item.
     */
    fun filterDownloadable(playableItems: List<PlayableItem>): List<PlayableItem> {
        return if (isOnline) {
            playableItems.filter {
                it.option?.playableOffer?.downloadable == true
            }
        } else {
            emptyList()
        }
    }

    /**
     * Goes to the license manager directly, not through the download provider.
     */
    fun getPlaybackLicense(
        mediaStream: MediaStream, entitlementId: String?
    ): LiveData<DataResult<LicenseDuration, OfflineLicenseException>> {
        return injector.licenseManager.observeEntitlement(mediaStream, entitlementId)
    }
}
