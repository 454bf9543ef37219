package app.webview

import androidx.lifecycle.ViewModel
import app.core.sfr.SfrStoreAccess
import app.model.ErrorReport.HeaderSource
import org.slf4j.LoggerFactory

class EventViewModel : ViewModel() {

    /**
     * Forwards the message with its header source to the shared store's onError; nothing is kept
     * here.
     */
    fun logEvent(source: HeaderSource, message: String) {
        SfrStoreAccess.sfrStore.onError(source, message)
    }


    companion object {
        /**
         * Logger
         */
        private val logger = LoggerFactory.getLogger(EventViewModel::class.java)
    }
}
