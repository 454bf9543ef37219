/*
 * Tracks whether an ad load is under way and exposes ad state from an optional replay API. It also
 * passes diagnostic text to an email helper. setOngoing posts into loadState, which getLoadState
 * hands out read-only. FACTORY takes the API from the application's session manager, so the
 * application must be a Gen8Application.
 */
package app.ads.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.ads.AdState
import app.ads.AdsReplayApi
import app.glide.StringResources
import app.ui.util.EmailIntents
import com.welvelia.android.gen8.core.Gen8Application

class AdLoaderViewModel(
    private val adLoaderDataService: AdsReplayApi?
) : ViewModel() {

    /**
     * Holds no value until setOngoing is first called.
     */
    private var loadState = MutableLiveData<LoadState2>()

    fun getLoadState(): LiveData<LoadState2> {
        return loadState
    }

    /**
     * Null when no API was supplied, so callers must handle a missing stream.
     */
    fun getAdData(): LiveData<AdState>? = adLoaderDataService?.adState

    fun setOngoing(isOnGoing : Boolean) {
        if (isOnGoing)
            // postValue may be called from any thread; only the latest of rapid posts reaches
            // observers.
            loadState.postValue(LoadState2.ONGOING)
        else
            loadState.postValue(LoadState2.NONE)
    }

    fun showDiagnostic(context: Context, diagnosticData: String) {
        context.apply {
            // The subject resource is passed twice: once resolved to text and once as a raw id.
            EmailIntents.sendEmailTo(this, context.getString(StringResources.diagnosticEmailSubject),
                diagnosticData, StringResources.diagnosticEmailSubject, StringResources.diagnosticEmailAddress)
        }
    }

    enum class LoadState2 {
        NONE,
        ONGOING
    }

    companion object {
        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(AdLoaderViewModel::class.java)

        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException when the extras carry no application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // Unchecked cast: every requested modelClass receives an AdLoaderViewModel.
                return AdLoaderViewModel(
                    (application as Gen8Application).sessionManager.adsReplayApi
                ) as T
            }
        }
    }
}
