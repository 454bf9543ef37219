package app.webview

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import app.core.services.CoreServices
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.slf4j.LoggerFactory

/**
 * ViewModel dedicated to webview settings
 */
class WebViewSettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Define latest url that was used to
     * load the content of the web view.
     * This allows to identify if reload may be made on the web view depending on the context (such as an error).
     */
    var currentUrl: String? = null

    /**
     * Live data that provide content
     */
    val licensesLiveData: LiveData<String?>
        get() = liveData(Dispatchers.IO) { emit(CoreServices.requireInstance().getCdnRepository().getMoreInfoUrl("mobile", "licenses")) }.map { content ->
            content
        }

    /**
     * Live data holding cgu content
     */
    val cguLiveData: LiveData<String?>
        get() = liveData(Dispatchers.IO) { emit(CoreServices.requireInstance().getCdnRepository().getMoreInfoUrl("mobile", "cgu")) }.map { content ->
            content
        }

    /**
     * Live data holding mentions content
     */
    val mentionsLiveData: LiveData<String?>
        get() = liveData(Dispatchers.IO) { emit(CoreServices.requireInstance().getCdnRepository().getMoreInfoUrl("mobile", "mentions")) }.map { content ->
            content
        }

    /**
     * Flow to receive content updates
     */
    fun loadContentFlow (content: String) : Flow<String?> {
        // Keys are matched exactly. Any other key yields a single null, which shows the error
        // page.
        val data = when(content) {
            "licenses" -> {
                licensesLiveData
            }
            "cgu" -> {
                cguLiveData
            }
            "mentions" -> {
                mentionsLiveData
            }
            else -> {
                // Return a flow holding a single null value
                return flowOf(null)
            }
        }
        // Every value the LiveData holds, null included, is emitted as it changes. Each call
        // builds a fresh mapped LiveData, because the properties are getters.
        return data.asFlow()
    }
    
    companion object {
        /**
         * Logger
         */
        private val logger = LoggerFactory.getLogger(WebViewSettingsViewModel::class.java)
    }
}
