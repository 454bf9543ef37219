/*
 * Applies a dark-mode choice to WebView settings through androidx.webkit. applyUiMode passes
 * NIGHT_YES and NIGHT_NO straight through and resolves NIGHT_AUTO from the configuration's night
 * bits. setForceDarkMode then maps the result onto whichever dark feature this WebView supports.
 */
package app.webview2

import android.content.res.Configuration
import android.webkit.WebSettings
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import org.slf4j.LoggerFactory

private val LOG = LoggerFactory.getLogger("WebViewSettingsExtension")

fun WebSettings.applyUiMode(configuration: Configuration, modeUi: ForceDarkMode) {
    when (modeUi) {
        ForceDarkMode.NIGHT_NO, ForceDarkMode.NIGHT_YES -> setForceDarkMode(modeUi)
        else -> when (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            // Undefined night bits leave NIGHT_AUTO for the WebView to decide.
            Configuration.UI_MODE_NIGHT_NO -> setForceDarkMode(ForceDarkMode.NIGHT_NO)
            Configuration.UI_MODE_NIGHT_YES -> setForceDarkMode(ForceDarkMode.NIGHT_YES)
            else -> setForceDarkMode(ForceDarkMode.NIGHT_AUTO)
        }
    }
}

fun WebSettings.setForceDarkMode(forceDarkMode: ForceDarkMode) {
    // An UnsupportedOperationException from the compat calls is swallowed, leaving the WebView's
    // setting unchanged.
    try {
        val featureSupported = WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)
        if (featureSupported) {
            // Algorithmic darkening is only allowed or not, so both YES and AUTO allow it and only
            // NO blocks it.
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(this, forceDarkMode != ForceDarkMode.NIGHT_NO);
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // Older WebViews offer only FORCE_DARK, with one constant per mode; when neither
            // feature is supported nothing is set.
            when (forceDarkMode) {
                ForceDarkMode.NIGHT_NO -> WebSettingsCompat.setForceDark(this, WebSettingsCompat.FORCE_DARK_OFF)
                ForceDarkMode.NIGHT_YES -> WebSettingsCompat.setForceDark(this, WebSettingsCompat.FORCE_DARK_ON)
                ForceDarkMode.NIGHT_AUTO -> WebSettingsCompat.setForceDark(this, WebSettingsCompat.FORCE_DARK_AUTO)
            }
        }
    } catch (ignore: UnsupportedOperationException) {
        // ignore
    }
}
