/*
 * Loads the Replay screen's menu structure through the shared AnimationViewModel base. Loading
 * starts as soon as the instance is built. The same load is run again on retry, so a failed first
 * load can be repeated. The companion Factory takes every dependency from the application's
 * session manager.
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
 * ViewModel for the Replay screen.
 * Retrieves and prepares the Replay animation structure.
 */
class ReplayViewModel(
    application: Application,
    private val animationDataService: MenuRepository,
    liveChannelsDataService: ChannelRepository,
    epgCacheDataService: EpgCache,
    upvrRecordFactory: UpvrRecordFactory,
    settingsProvider: Gen8SettingsProvider,
    isDownloadAvailable: Boolean,
) : AnimationViewModel(application, animationDataService, liveChannelsDataService, epgCacheDataService, upvrRecordFactory, settingsProvider, isDownloadAvailable) {

    init {
        // Starting the load here means the first observer already sees a load in progress, so it
        // never has to trigger one itself.
        loadReplayAnimation()
    }

    /**
     * Loads the Replay animation.
     */
    private fun loadReplayAnimation() {
        // Unlike VodViewModel, this fetches the home menu from the repository.
        launchAnimationLoad(
            getAnimation = { animationDataService.getHomeMenu() }
        )
    }

    /**
     * Reloads the Replay animation.
     */
    override fun retry() {
        // The same loader runs again, so a retry issues the same home menu request.
        loadReplayAnimation()
    }

    companion object {
        private val logger = LoggerFactory.getLogger(ReplayViewModel::class.java)

        val Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException when the extras hold no application.
                // The cast throws ClassCastException when the application is not a
                // Gen8Application.
                val gen8Application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as Gen8Application
                val gen8 = gen8Application.getSessionManager()
                // The result is always a ReplayViewModel, whatever modelClass asks for. The
                // unchecked cast to T only works when the caller requested this type.
                return ReplayViewModel(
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
