/*
 * Holds the state of a downloads screen for the alternate download profile. It keeps the downloads
 * observed from the repository, a separate selection list of pending items matched by their
 * mediaStream, a busy flag and a space message, all as Compose state. The init block starts two
 * collectors in viewModelScope on the main dispatcher. Selection calls change only the local list,
 * while startAll and deletePendingDownloads pass each selected item to the repository. The
 * companion factory builds the model from the Application found in the creation extras.
 */
package app.download2

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.deeplink2.ScreenAction
import app.download.DownloadItem
import app.download.DownloadMediaProfile
import app.glide.StringResources
import app.injector.Gen8Injector
import com.dalrera.android.tv.gen8.model.Store
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

class DownloadViewModel(application: Application, private val injector: Gen8Injector) : AndroidViewModel(application) {
    val downloads = mutableStateListOf<DownloadItem>()
    /**
     * Selection list; addDownload keeps it free of duplicates by mediaStream, but
     * replacePendingDownloads copies its input as given.
     */
    private var pendingDownloads = mutableStateListOf<DownloadItem>()

    init {
        val downloadStore = injector.downloadRepository
        // With no repository, downloads stays empty and no observer is started.
        if (downloadStore == null) {
            downloads.clear()
        } else {
            viewModelScope.launch(Dispatchers.Main) {
                downloadStore.observeDownloads(DownloadMediaProfile.alternateProfile).asFlow().collect {
                    // Clearing before adding makes the list mirror only the latest emission; a
                    // null data becomes an empty list.
                    downloads.clear()
                    downloads.addAll(it.data ?: listOf())
                }
            }

        }

        // Shows the free and total device space once known
        viewModelScope.launch(Dispatchers.Main) {
            injector.deviceSpaceProvider?.let {
                it.getDeviceSpace().asFlow().collect {
                    // Divides by 1024 to show gigabytes with one decimal: totalSpaceMo 32768 and
                    // usedSpaceMo 12288 give "20.0" free and "32.0" total. String.format uses the
                    // default locale, so the separator may be a comma.
                    val freeSpace = String.format("%.1f", (it.totalSpaceMo - it.usedSpaceMo) / 1024.toFloat())
                    val totalSpace = String.format("%.1f", it.totalSpaceMo / 1024.toFloat())
                    withContext(Dispatchers.IO) {
                        setMessage(String.format(application.getString(StringResources.download_available_space), freeSpace, totalSpace))
                    }
                }
            }
        }
    }

    private val busy = mutableStateOf(false)
    fun isBusy() = busy.value

    fun getPendingCount() = pendingDownloads.count()

    fun hasPendingDownloads() = pendingDownloads.any()

    fun addDownload(download: DownloadItem) {
        // Duplicate items by mediaStream are ignored.
        if (!containsDownload(download)) {
            pendingDownloads.add(download)
        }
    }

    fun clearPendingDownloads() {
        pendingDownloads.clear()
    }

    /**
     * Resumes every selected item in turn; the selection is kept afterwards.
     */
    fun startAll() {
        pendingDownloads.forEach {
            injector.downloadRepository.resumeDownload(
                DownloadMediaProfile.alternateProfile,
                it
            )
        }
    }

    private val message = mutableStateOf("")
    fun getMessage(): String {
        return message.value
    }

    private fun setMessage(message: String) {
        this.message.value = message
    }

    fun setBusy(busy: Boolean) {
        this.busy.value = busy
    }

    fun containsDownload(download: DownloadItem): Boolean {
        // Items count as the same when their mediaStream values are equal, so two items whose
        // mediaStream is null match each other.
        return pendingDownloads.any { it.mediaStream == download.mediaStream }
    }

    fun removeDownload(download: DownloadItem) {
        if (containsDownload(download)) {
            // Takes the first match, so only one entry is removed even if the list holds
            // duplicates.
            val item = pendingDownloads.first { it.mediaStream == download.mediaStream }
            pendingDownloads.remove(item)
        }
    }

    /**
     * Returns null unless the media content is a Gen8MediaContent with a non-null storeId;
     * otherwise the repository's lookup result is returned.
     */
    fun getStore(download: DownloadItem): Store? {
        (download.mediaStream?.mediaContent as? Gen8MediaContent)?.storeId?.let {
            return injector.storeRepository.getStore(it)
        }

        return null
    }

    var items = mutableStateListOf<ScreenAction>()
        private set

    /**
     * deleteDownload cancels, stopDownload pauses and resumeDownload resumes a single download,
     * always under the alternate profile.
     */
    fun deleteDownload(mediaDownload: DownloadItem) {
        val repository = injector.downloadRepository
        repository.cancelDownload(DownloadMediaProfile.alternateProfile, mediaDownload)
    }

    fun stopDownload(mediaDownload: DownloadItem) {
        val repository = injector.downloadRepository
        repository.pauseDownload(DownloadMediaProfile.alternateProfile, mediaDownload)
    }

    fun resumeDownload(mediaDownload: DownloadItem) {
        val repository = injector.downloadRepository
        repository.resumeDownload(DownloadMediaProfile.alternateProfile, mediaDownload)
    }

    fun replacePendingDownloads(downloads: List<DownloadItem>) {
        pendingDownloads.clear()
        pendingDownloads.addAll(downloads)
    }

    /** The tab the downloads screen opens on. */
    private var currentPage = 0

    fun getCurrentPage(): Int = currentPage

    /** Selects a download that is not selected, unselects one that is. */
    fun togglePendingDownload(download: DownloadItem) {
        if (containsDownload(download)) {
            removeDownload(download)
        } else {
            addDownload(download)
        }
    }

    /** Deletes the selected downloads, then leaves selection mode. */
    fun deletePendingDownloads() {
        // Each selected item is cancelled before the selection is cleared, and then busy is reset
        // to false.
        pendingDownloads.forEach { deleteDownload(it) }
        pendingDownloads.clear()
        setBusy(false)
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(DownloadViewModel::class.java)

        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException if the model is requested without the application
                // extra.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // The application must be a Gen8Application; its session manager is passed in as
                // the injector.
                return DownloadViewModel(application, (application as Gen8Application).getSessionManager()) as T
            }
        }
    }
}
