/*
 * Configures DRM for playback on Widevine devices, with its on/off state and passthrough flag
 * driven by two app settings. It starts disabled with passthrough off, then follows DRM_ENABLED
 * and DRM_PASSTHROUGH_ENABLED through forever observers, ignoring null values. The URL for each
 * stream comes from LicenseManager's entitlement token, while the HTTP client and base URL come
 * from AppInfo.
 */
package app.player2

import app.network.cookie.DrmFactoryCallback
import app.preferences.Gen8AppSettings
import app.services.core.EventReporterProvider
import app.services.core.EventReporterProvider.EventReporter
import app.settings.AppInfo
import app.settings.Gen8SettingsProvider
import com.dalrera.android.tv.v2.model.MediaStream
import drm2.LicenseException
import drm2.LicenseManager

/**
 * Drm ExoPlayer callback for Widevine devices
 */
class WidevineDrmCallback(
    private val contextProvider: AppInfo,
    private val mediaLicenseDataService: LicenseManager,
    private val widevineLicenseServerUrl: String,
    gen8SettingsProvider: Gen8SettingsProvider,
) : DrmFactoryCallback() {

    /**
     * Defaults are set before the observers are registered, so the callback stays disabled without
     * passthrough until a setting emits a non-null value.
     */
    init {
        passthrough = false
        disable()

        val isDrmEnabledLiveData = gen8SettingsProvider.observeSetting(Gen8AppSettings.DRM_ENABLED)
        val isDrmPassThroughEnabledLiveData = gen8SettingsProvider.observeSetting(Gen8AppSettings.DRM_PASSTHROUGH_ENABLED)

        // observeForever has no lifecycle owner, so these observers stay registered for as long as
        // the settings LiveData holds them.
        isDrmEnabledLiveData.observeForever(::forwardDrmEnabled)
        isDrmPassThroughEnabledLiveData.observeForever(::forwardSettingChange)
    }

    private fun forwardDrmEnabled(it: Boolean?) {
        it?.let { enabled ->
            setEnabled(enabled)
        }
    }

    private fun forwardSettingChange(it: Boolean?) {
        it?.let { enabled ->
            this.passthrough = enabled
        }
    }

    override val provisionUrl: String?
        get() = widevineLicenseServerUrl

    @Throws(LicenseException::class)
    override fun resolveUrl(mediaStream: MediaStream): String {
        // The stream and its entitlement id are both passed to LicenseManager, and any
        // LicenseException goes on to the caller.
        return mediaLicenseDataService.fetchEntitlementToken(mediaStream, mediaStream.entitlementId)
    }

    override val httpClientBuilder: okhttp3.OkHttpClient.Builder
        get() = contextProvider.httpClientBuilder

    override val dataSourceFactory: LicenseManager
        get() = mediaLicenseDataService

    override val licenseRequestFactory: EventReporter
        get() = EventReporterProvider.getInstance()

    override val licenseUrl: String
        get() = contextProvider.baseUrl


    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(WidevineDrmCallback::class.java)
    }
}
