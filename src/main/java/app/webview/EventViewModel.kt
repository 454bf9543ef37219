/*
 * A ViewModel whose logEvent passes a header source and message straight to the data repository's
 * onError; it keeps no state of its own.
 */
package app.webview

import androidx.lifecycle.ViewModel
import app.core.services.DataRepositoryAccess
import dalrera.account.callback.AccountCallback.HeaderSource
import org.slf4j.LoggerFactory

class EventViewModel : ViewModel() {

    fun logEvent(source: HeaderSource, message: String) {
        DataRepositoryAccess.getDataRepository().onError(source, message)
    }


    companion object {
        /**
         * Logger
         */
        private val logger = LoggerFactory.getLogger(EventViewModel::class.java)
    }
}
