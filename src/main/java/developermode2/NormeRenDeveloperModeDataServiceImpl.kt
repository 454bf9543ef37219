package developermode2

import android.app.Application
import android.content.Context
import app.account2.AppConfigSource
import app.account2.AppConfigSource.Environment
import app.account2.AppConfigSource.Environment.PROD
import app.devmode.DeveloperModeItem
import com.welvelia.android.normeren.R
import config.SingletonProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * AppConfigSource whose every environment is fixed to PROD and whose fetch, save, apply and enable
 * calls do nothing; only reset touches storage.
 */
class NormeRenDeveloperModeDataServiceImpl(private val application: Application) : AppConfigSource {

    /**
     * Always false.
     */
    override val isAvailable: Boolean
        get() = false

    override suspend fun reset() {
        // Runs the clear on the IO dispatcher instead of the caller's thread.
        withContext(Dispatchers.IO) {
            SingletonProvider.getService(application).clearCategory("developer_mode_category",true)
        }
    }
    /**
     * Each fetch and save below is a no-op, so the config fixed to PROD here is never reloaded.
     */
    override suspend fun fetchConfig(config: Environment) {
    }

    override suspend fun fetchChannels(config: Environment) {
    }

    override suspend fun fetchPrograms(config: Environment) {
    }

    override suspend fun fetchRevision(config: Environment) {
    }

    override suspend fun saveConfig(config: Environment) {
    }

    /**
     * Builds the developer screen from the getters below, so every environment dropdown shows
     * PROD's name and the revision field starts empty.
     */
    override fun getChannels(context: Context): List<DeveloperModeItem> =
        listOf<DeveloperModeItem>(
            DeveloperModeItem.DeveloperModeTitle(
                title = context.getString(R.string.developer_mode_backend_title),
                subtitle =  context.getString(R.string.developer_mode_warning)
            ),
            DeveloperModeItem.DeveloperModeDropDown(
                id = "gaia_config",
                title = context.getString(R.string.developer_mode_gaia),
                currentValue = gaiaConfig.name,
                values = listOf(
                    context.getString(R.string.developer_mode_toggle_fut),
                    context.getString(R.string.developer_mode_toggle_prod)
                ),
            ),
            DeveloperModeItem.DeveloperModeDropDown(
                id = "kafka_config",
                title = context.getString(R.string.developer_mode_kafka),
                currentValue =  kafkaConfig.name,
                values = listOf(
                     context.getString(R.string.developer_mode_toggle_fut),
                     context.getString(R.string.developer_mode_toggle_prod)
                ),
            ),
            DeveloperModeItem.DeveloperModeDropDown(
                id = "heimdall_config",
                title = context.getString(R.string.developer_mode_heimdall),
                currentValue = heimdallConfig.name,
                values = listOf(context.getString(R.string.developer_mode_toggle_fut),
                                context.getString(R.string.developer_mode_toggle_prod)),
            ),
            DeveloperModeItem.DeveloperModeDropDown(
                id = "asgard_config",
                title = context.getString(R.string.developer_mode_asgard),
                currentValue = asgardConfig.name,
                values = listOf(
                                context.getString(R.string.developer_mode_toggle_fut),
                                context.getString(R.string.developer_mode_toggle_prod)
                ),
            ),
            DeveloperModeItem.DeveloperModeDropDown(
                id = "daltevel_config",
                title = context.getString(R.string.developer_mode_daltevel),
                currentValue = daltevelConfig.name,
                values = listOf(
                                context.getString(R.string.developer_mode_toggle_fut),
                                context.getString(R.string.developer_mode_toggle_prod)
                ),
            ),
            DeveloperModeItem.DeveloperModeEditText(
                id = "daltevel_revision",
                title = context.getString(R.string.developer_mode_daltevel_revision_id),
                value = daltevelRevision ?: "",
            ),
            DeveloperModeItem.DeveloperModeDropDown(
                id = "conf_services_tv_config",
                title = context.getString(R.string.developer_mode_conf_services_tv),
                currentValue = confServicesTvConfig.name,
                values = listOf(
                    context.getString(R.string.developer_mode_toggle_fut),
                    context.getString(R.string.developer_mode_toggle_prod)),
            ),
            // chromecast_config
            DeveloperModeItem.DeveloperModeDropDown(
                id = "chromecast_config",
                title = context.getString(R.string.developer_mode_chromecast),
                currentValue = chromecastConfig.name,
                values = listOf(
                    context.getString(R.string.developer_mode_toggle_dev),
                    context.getString(R.string.developer_mode_toggle_prod)
                ),
            ),
            DeveloperModeItem.DeveloperModeTitle(
                title = context.getString(R.string.developer_mode_feature_title),
                subtitle = context.getString(R.string.developer_mode_warning)
            ),
            // video_screen_capture
            DeveloperModeItem.DeveloperModeDropDown(
                id = "video_screen_capture_config",
                title = context.getString(R.string.developer_mode_video_screen_capture),
                currentValue = if (isEnabled()) context.getString(R.string.developer_mode_toggle_on) else context.getString(R.string.developer_mode_toggle_off),
                values = listOf(
                    context.getString(R.string.developer_mode_toggle_off),
                    context.getString(R.string.developer_mode_toggle_on)
                ),
            ),
            DeveloperModeItem.DeveloperModeTitle(
                title = context.getString(R.string.developer_mode_other_title),
                subtitle = context.getString(R.string.developer_mode_other_subtitle)
            ),
            // reset
            DeveloperModeItem.DeveloperModeButton("reset_button",
                title = context.getString(R.string.developer_mode_reset)),
            DeveloperModeItem.DeveloperModeButton("apply_button",
                title = context.getString(R.string.developer_mode_apply)),
        )

    /**
     * Fixed to false; setEnabled below ignores its argument.
     */
    override fun isEnabled(): Boolean {
        return false
    }
    override suspend fun setEnabled(enabled: Boolean) {
    }

    /**
     * applyConfig and resetConfig do nothing, so the environments never leave PROD here.
     */
    override suspend fun applyConfig(config: Environment) {
    }

    override suspend fun resetConfig(config: Environment) {
    }

    override val heimdallConfig: Environment
        get() = PROD
    override val kafkaConfig: Environment
        get() = PROD

    override val gaiaConfig: Environment
        get() = PROD

    override val asgardConfig: Environment
        get() = PROD
    override val daltevelConfig: Environment
        get() = PROD
    /**
     * Null is shown as an empty string in getChannels; setRevision ignores its argument.
     */
    override val daltevelRevision: String?
        get() = null
    override suspend fun setRevision(revisionId: String?) {
    }

    override val chromecastConfig: Environment
        get() = PROD

    override val confServicesTvConfig: Environment
        get() = PROD
    companion object {
        private val logger = LoggerFactory.getLogger(NormeRenDeveloperModeDataServiceImpl::class.java)
    }
}
