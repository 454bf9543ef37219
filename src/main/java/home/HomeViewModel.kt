/*
 * Builds the home screen's animation data by extending AnimationViewModel with the default menu
 * plus one extra radio rail. loadHomeAnimation hands two suspend loaders to the inherited
 * launchAnimationLoad, and retry reruns that same call. The companion factory takes every
 * dependency from the application's session manager, which it reads through CreationExtras. The
 * view model must therefore be created through that factory, or built by passing all of its
 * dependencies directly.
 */
package home

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import animation.AnimationViewModel
import app.account2.EpgCache
import app.deeplink2.Rail
import app.extension.ContentFactory
import app.glide.StringResources
import app.injector.Gen8Injector
import app.model2.RailLayout
import app.repository2.MenuRepository
import app.repository3.ChannelRepository
import app.settings.Gen8SettingsProvider
import com.dalrera.android.tv.gen8.model.Image
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.model.ActionDisplayFipRadio
import com.welvelia.android.gen8.core.model.ActionDisplayRadioMosaic
import radio2.RadioManager
import upvr.UpvrRecordFactory

class HomeViewModel(
    application: Application,
    private val animationDataService: MenuRepository,
    liveChannelsDataService: ChannelRepository,
    epgCacheDataService: EpgCache,
    private val radioManager: RadioManager,
    upvrRecordFactory: UpvrRecordFactory,
    settingsProvider: Gen8SettingsProvider,
    isDownloadAvailable: Boolean
) : AnimationViewModel(
    application,
    animationDataService,
    liveChannelsDataService,
    epgCacheDataService,
    upvrRecordFactory,
    settingsProvider,
    isDownloadAvailable
) {

    /**
     * Retrying repeats the whole load, meaning both the menu and the radio rail, through the same
     * entry point as the first load.
     */
    override fun retry() {
        loadHomeAnimation()
    }

    fun loadHomeAnimation() {
        // The first lambda supplies the default menu and the second supplies the extra rails; how
        // the two results are combined or ordered is decided by launchAnimationLoad in the parent
        // class.
        launchAnimationLoad(
            {
                animationDataService.getDefaultMenu()
            },
            {
                loadAdditionalRails()
            }
        )
    }

    // Single radio rail built from the first 10 radios
    private suspend fun loadAdditionalRails(): List<Rail> {
        // Always returns a one-element list. The title string is blank, so the visible label comes
        // from titleResId, and the show-more action opens the radio mosaic.
        return listOf(
            Rail(
                id = "Radio",
                title = "",
                titleResId = StringResources.radioRailTitle,
                layout = RailLayout.RAIL_1_1,
                showMoreAction = ActionDisplayRadioMosaic(),
                isLoading = false,
                contents = radioManager.loadRadios().take(10).map {
                    // take(10) caps the items: 3 radios give 3 items, 25 give 10, and no radios
                    // give an empty rail. Each item shows the radio logo as a square 1/1 image and
                    // opens that radio by its id.
                    ContentFactory.createContent(
                        it.id,
                        it.name,
                        listOf(Image(it.logoUrl, "1/1")),
                        "1/1",
                        ActionDisplayFipRadio(it.id)
                    )
                }
            )
        )
    }

    companion object {
        /**
         * The getter returns the same FACTORY object on every access, so all callers share one
         * factory instance.
         */
        val factory: ViewModelProvider.Factory
            get() = FACTORY
        private val FACTORY: ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    // checkNotNull throws IllegalStateException when the extras carry no
                    // application. The cast on the next line throws ClassCastException unless the
                    // application is a Gen8Application.
                    val application = checkNotNull(extras[APPLICATION_KEY])
                    val sessionManager: Gen8Injector = (application as Gen8Application).sessionManager
                    // modelClass is ignored and a HomeViewModel is always returned, so requesting
                    // any other class fails only where the caller uses the result.
                    @Suppress("UNCHECKED_CAST")
                    return HomeViewModel(
                        application,
                        sessionManager.menuRepository,
                        sessionManager.channelRepository,
                        sessionManager.epgCache,
                        sessionManager.radioManager,
                        sessionManager.upvrRecordFactory,
                        sessionManager.settingsProvider,
                        sessionManager.isOnline
                    ) as T
                }
            }

        @Suppress("PrivatePropertyName")
        private val LOG = org.slf4j.LoggerFactory.getLogger(HomeViewModel::class.java)
    }
}
