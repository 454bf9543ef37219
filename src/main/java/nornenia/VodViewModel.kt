/*
 * Loads the VOD screen's menu structure through the shared AnimationViewModel base. Loading starts
 * at construction, and retry runs the same load again. The companion Factory builds the instance
 * from the application's session manager. It differs from ReplayViewModel only in the repository
 * call that fetches the menu.
 */
package nornenia

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.welvelia.android.gen8.core.Gen8Application
import animation.AnimationViewModel
import app.repository3.ChannelRepository
import app.account2.EpgCache
import org.slf4j.LoggerFactory
import app.repository2.MenuRepository
import app.settings.Gen8SettingsProvider
import upvr.UpvrRecordFactory

/**
 * ViewModel for the VOD screen.
 * Retrieves and prepares the VOD animation structure.
 */
class VodViewModel(
    application: Application,
    private val animationDataService: MenuRepository,
    liveChannelsDataService: ChannelRepository,
    epgCacheDataService: EpgCache,
    upvrRecordFactory: UpvrRecordFactory,
    settingsProvider: Gen8SettingsProvider,
    isDownloadAvailable: Boolean,
) : AnimationViewModel(application, animationDataService, liveChannelsDataService, epgCacheDataService, upvrRecordFactory, settingsProvider, isDownloadAvailable) {

    init {
        // Starting the load at construction means the screen never has to trigger the first load.
        loadVodAnimation()
    }

    /**
     * Loads the VOD animation.
     */
    private fun loadVodAnimation() {
        // This fetches the general menu, whereas ReplayViewModel fetches the home menu.
        launchAnimationLoad(
            getAnimation = { animationDataService.getMenu() }
        )
    }

    /**
     * Reloads the VOD animation.
     */
    override fun retry() {
        // Retry repeats the same getMenu request through the base class loader.
        loadVodAnimation()
    }

    companion object {
        private val logger = LoggerFactory.getLogger(VodViewModel::class.java)

        val Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // This fails with IllegalStateException if the extras hold no application. It
                // fails with ClassCastException if the application is not a Gen8Application.
                val gen8Application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as Gen8Application
                val gen8 = gen8Application.getSessionManager()
                // The factory ignores modelClass and always builds a VodViewModel. The unchecked
                // cast to T holds only when that type was requested.
                return VodViewModel(
                    gen8Application,
                    gen8.menuRepository,
                    gen8.channelRepository,
                    gen8.epgCache,
                    gen8.upvrRecordFactory,
                    gen8.settingsProvider,
                    gen8.isOnline,
                ) as T
            }
        }
    }
}
