package privacy2

import privacy.ui.PrivacyMessageListener

/**
 * Implementation of [PrivacyMessageListener] to handle URL clicks.
 *
 * @property onUrlClick Callback that will be invoked when an URL is detected.
 */
class UrlClickHandler(private val onUrlClick: (String) -> Unit) : PrivacyMessageListener {

    override fun onMessage(url: String) {
        // Every URL is passed on unchanged; no filtering happens here.
        onUrlClick(url)
    }
}
