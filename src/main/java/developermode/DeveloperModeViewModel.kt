/*
 * Lets a developer screen read and change the app's service configuration through an
 * AppConfigSource taken from the application's session manager. The companion factory builds the
 * view model from the Gen8Application found in the creation extras. Reads go straight to the
 * source on the caller's thread. setDeveloperModeStringConfig runs each write in a coroutine on
 * the IO dispatcher that lives as long as the view model. The two relaunch methods act only when
 * given a Gen8MainActivity, and each calls its resetApp with different arguments.
 */
package developermode

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account2.AppConfigSource
import app.devmode.DeveloperModeItem
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class DeveloperModeViewModel(
    private val developerModeDataService: AppConfigSource,
) : ViewModel(){

    companion object {

        private val LOG = LoggerFactory.getLogger(DeveloperModeViewModel::class.java)

        private val FACTORY = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException when the extras carry no application,
                // and the cast below throws ClassCastException if the application is not a
                // Gen8Application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val injector = application as Gen8Application
                return DeveloperModeViewModel(
                   developerModeDataService = injector.sessionManager.configSource,
                ) as T
            }
        }

        val factory: ViewModelProvider.Factory get() = FACTORY
    }

    /**
     * Any other Context is ignored and Unit is returned, so calling this with an application
     * context or another activity does nothing.
     */
    fun recreateActivity(context: Context) =
        if (context is Gen8MainActivity) context.resetApp(true) else Unit


    fun getServiceConfigs(context: Context): List<DeveloperModeItem>{

        // A null channel list from the source becomes an empty list, so callers never need a null
        // check.
        return  developerModeDataService.getChannels(context).orEmpty()
    }

    fun relaunchWithDeveloperMode(context: Context) =
        if (context is Gen8MainActivity) context.resetApp(true, true) else Unit

    fun setDeveloperModeStringConfig(
        id: String,
        config: String
    ) {
        // valueOf throws IllegalArgumentException inside this coroutine when config is not the
        // exact name of an Environment2 constant; an id not matched below launches a coroutine
        // that does nothing.
        viewModelScope.launch(Dispatchers.IO) {
            when (id) {

              "daltevel_config" -> {
                  developerModeDataService.fetchChannels(
                      config =   AppConfigSource.Environment2.valueOf(config)
                  )
               }
                "chromecast_config" -> {
                    developerModeDataService.fetchRevision(
                        config =   AppConfigSource.Environment2.valueOf(config)
                    )
                }
                "kafka_config" -> {
                    developerModeDataService.fetchPrograms(
                        config =   AppConfigSource.Environment2.valueOf(config)
                    )
                }

                "conf_services_tv_config" -> {

                    developerModeDataService.fetchConfig(
                        config =      AppConfigSource.Environment2.valueOf(config)
                    )
                }
                "gaia_config" -> {
                    developerModeDataService.resetConfig(
                        config =             AppConfigSource.Environment2.valueOf(config)
                    )
                }

                "heimdall_config" ->  developerModeDataService.saveConfig(
                    config =            AppConfigSource.Environment2.valueOf(config)
                )


                "asgard_config" ->  developerModeDataService.applyConfig(
                    config =             AppConfigSource.Environment2.valueOf(config)
                )

                "video_screen_capture_config" -> {
                  developerModeDataService.setEnabled(
                      enabled         = config.equals("on", true)
                  )
                }

               "daltevel_revision" -> {
                   // Unlike the environment branches above, the raw string is passed through
                   // without parsing.
                   developerModeDataService.setRevision(
                       revisionId = config
                   )
               }
            }
        }
    }
}
