/*
 * Implements AppConfigSource for a build in which developer mode is fixed: it reports itself
 * unavailable and disabled, every backend getter returns PROD and the revision is null. The fetch,
 * save, apply, reset-config, set-enabled and set-revision calls do nothing, so no call can change
 * what the getters return. reset is the only method with an effect: it clears the
 * "developer_mode_category" through SingletonProvider's service on Dispatchers.IO. getChannels
 * builds the developer screen from string resources and these fixed getters.
 */
package developermode2

import android.app.Application
import android.content.Context
import app.account2.AppConfigSource
import app.account2.AppConfigSource.Environment2
import app.account2.AppConfigSource.Environment2.PROD
import app.devmode.DeveloperModeItem
import com.welvelia.android.normeren.R
import config.SingletonProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

class NormeRenDeveloperModeDataServiceImpl(private val application: Application) : AppConfigSource {

    /**
     * Always false, whatever the state of the fixed getters below.
     */
    override fun isAvailable(): Boolean = false

    override suspend fun reset() {
        withContext(Dispatchers.IO) {
            // Switches to Dispatchers.IO so the clearing does not run on the caller's thread;
            // reset suspends until it finishes.
            SingletonProvider.getService(application).clearCategory("developer_mode_category",true)
        }
    }
    /**
     * This and the four calls that follow have empty bodies, so fetching or saving for any
     * Environment2 leaves every getter at its fixed value.
     */
    override suspend fun fetchConfig(config: Environment2) {
    }

    override suspend fun fetchChannels(config: Environment2) {
    }

    override suspend fun fetchPrograms(config: Environment2) {
    }

    override suspend fun fetchRevision(config: Environment2) {
    }

    override suspend fun saveConfig(config: Environment2) {
    }

    /**
     * Nothing to refresh: every environment is fixed to PROD.
     */
    override suspend fun refresh() {
    }

    /**
     * Returns the screen in a set order: a backend title, dropdowns for gaia, kafka, heimdall,
     * asgard and daltevel, a daltevel revision text field, dropdowns for conf services TV and
     * chromecast, a feature title, a video screen capture on/off dropdown, an other-settings
     * title, then reset and apply buttons. Each backend dropdown shows its getter's enum name,
     * which is PROD for all of them; most offer fut and prod labels, while chromecast offers dev
     * and prod. The revision field shows "" because daltevelRevision is null, and the capture
     * dropdown shows the off label because isEnabled is false. A new list is built on each call.
     */
    override fun getChannels(context: Context): List<DeveloperModeItem> =
        listOf<DeveloperModeItem>(
            DeveloperModeItem.DeveloperModeTitle(
                title = context.getString(R.string.developer_mode_backend_title),
                subtitle =  context.getString(R.string.developer_mode_warning)
            ),
            DeveloperModeItem.DeveloperModeDropDown(
                id = "gaia_config",
                label = context.getString(R.string.developer_mode_gaia),
                config = gaiaConfig.name,
                availableConfigs = listOf(
                    context.getString(R.string.developer_mode_toggle_fut),
                    context.getString(R.string.developer_mode_toggle_prod)
                ),
            ),
            DeveloperModeItem.DeveloperModeDropDown(
                id = "kafka_config",
                label = context.getString(R.string.developer_mode_kafka),
                config =  kafkaConfig.name,
                availableConfigs = listOf(
                     context.getString(R.string.developer_mode_toggle_fut),
                     context.getString(R.string.developer_mode_toggle_prod)
                ),
            ),
            DeveloperModeItem.DeveloperModeDropDown(
                id = "heimdall_config",
                label = context.getString(R.string.developer_mode_heimdall),
                config = heimdallConfig.name,
                availableConfigs = listOf(context.getString(R.string.developer_mode_toggle_fut),
                                context.getString(R.string.developer_mode_toggle_prod)),
            ),
            DeveloperModeItem.DeveloperModeDropDown(
                id = "asgard_config",
                label = context.getString(R.string.developer_mode_asgard),
                config = asgardConfig.name,
                availableConfigs = listOf(
                                context.getString(R.string.developer_mode_toggle_fut),
                                context.getString(R.string.developer_mode_toggle_prod)
                ),
            ),
            DeveloperModeItem.DeveloperModeDropDown(
                id = "daltevel_config",
                label = context.getString(R.string.developer_mode_daltevel),
                config = daltevelConfig.name,
                availableConfigs = listOf(
                                context.getString(R.string.developer_mode_toggle_fut),
                                context.getString(R.string.developer_mode_toggle_prod)
                ),
            ),
            DeveloperModeItem.DeveloperModeEditText(
                id = "daltevel_revision",
                label = context.getString(R.string.developer_mode_daltevel_revision_id),
                config = daltevelRevision ?: "",
            ),
            DeveloperModeItem.DeveloperModeDropDown(
                id = "conf_services_tv_config",
                label = context.getString(R.string.developer_mode_conf_services_tv),
                config = confServicesTvConfig.name,
                availableConfigs = listOf(
                    context.getString(R.string.developer_mode_toggle_fut),
                    context.getString(R.string.developer_mode_toggle_prod)),
            ),
            // chromecast_config
            DeveloperModeItem.DeveloperModeDropDown(
                id = "chromecast_config",
                label = context.getString(R.string.developer_mode_chromecast),
                config = chromecastConfig.name,
                availableConfigs = listOf(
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
                label = context.getString(R.string.developer_mode_video_screen_capture),
                config = if (isEnabled()) context.getString(R.string.developer_mode_toggle_on) else context.getString(R.string.developer_mode_toggle_off),
                availableConfigs = listOf(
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
                buttonLabel = context.getString(R.string.developer_mode_reset)),
            DeveloperModeItem.DeveloperModeButton("apply_button",
                buttonLabel = context.getString(R.string.developer_mode_apply)),
        )

    /**
     * Always false, which makes getChannels show the video screen capture dropdown as off.
     */
    override fun isEnabled(): Boolean {
        return false
    }
    /**
     * The argument is ignored, so isEnabled keeps returning false after any call.
     */
    override suspend fun setEnabled(enabled: Boolean) {
    }

    /**
     * Does nothing; reset is the only method in this class with an effect.
     */
    override suspend fun applyConfig(config: Environment2) {
    }

    /**
     * Does nothing for any Environment2; the getters below keep returning PROD.
     */
    override suspend fun resetConfig(config: Environment2) {
    }

    /**
     * Each backend getter has no backing field and returns PROD on every read, so nothing in this
     * class can change them; getChannels reads their name for the dropdowns.
     */
    val heimdallConfig: Environment2
        get() = PROD
    val kafkaConfig: Environment2
        get() = PROD

    val gaiaConfig: Environment2
        get() = PROD

    val asgardConfig: Environment2
        get() = PROD
    val daltevelConfig: Environment2
        get() = PROD
    /**
     * Always null, which getChannels shows as an empty revision field.
     */
    val daltevelRevision: String?
        get() = null
    /**
     * The given id is discarded, so daltevelRevision stays null.
     */
    override suspend fun setRevision(revisionId: String?) {
    }

    /**
     * Read by getChannels for the chromecast dropdown, whose options are dev and prod rather than
     * fut and prod.
     */
    val chromecastConfig: Environment2
        get() = PROD

    /**
     * Read by getChannels for the conf services TV dropdown.
     */
    val confServicesTvConfig: Environment2
        get() = PROD
    companion object {
        private val logger = LoggerFactory.getLogger(NormeRenDeveloperModeDataServiceImpl::class.java)
    }
}
