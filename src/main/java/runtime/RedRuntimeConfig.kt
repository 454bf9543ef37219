package runtime

import android.content.Context
import app.features.FeatureConfig
import app.settings.AppInfo

/**
 * The runtime configuration of the application: the feature flags come from the remote
 * configuration once configure has run, and the web pages default to pages of the backend.
 */
class RedRuntimeConfig(private val context: Context) : FeatureConfig() {

    override fun getDefaultSubscriptionUrl(): String = AppInfo.readBaseUrl(context) + "web/subscribe"

    override fun getDefaultCgvUrl(): String = AppInfo.readBaseUrl(context) + "web/cgv"

    override fun getDefaultSecurityUrl(): String = AppInfo.readBaseUrl(context) + "web/security"
}
